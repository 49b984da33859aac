/*
 * Reports one attachment upload, carrying the image list, the collected attachment ids and an
 * index alongside the response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.UploadAttachVar;

import java.util.ArrayList;

public class UploadAttachEvent {
	public final ArrayList<ImageItem> imageList;
	public final ArrayList<String> attachIds;
	public final int index;
	/**
	 * Unlike the other events, success is passed in by the sender rather than derived from rsp.
	 */
	public final boolean isSuccessed;
	public final Rsp<UploadAttachVar> rsp;
	public final Exception e;
	public UploadAttachEvent(ArrayList<ImageItem> imageList, ArrayList<String> attachIds, int index, boolean isSuccessed, Rsp<UploadAttachVar> rsp) {
		this.imageList = imageList;
		this.attachIds = attachIds;
		this.index = index;
		this.isSuccessed = isSuccessed;
		this.rsp = rsp;
		this.e = null;
	}
	/**
	 * The error path forces isSuccessed to false and leaves rsp null.
	 */
	public UploadAttachEvent(ArrayList<ImageItem> imageList, ArrayList<String> attachIds, int index, Exception e) {
		this.imageList = imageList;
		this.attachIds = attachIds;
		this.index = index;
		this.isSuccessed = false;
		this.rsp = null;
		this.e = e;
	}
}
