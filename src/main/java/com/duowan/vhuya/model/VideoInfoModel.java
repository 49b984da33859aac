/*
 * Holds a video's base info as five plain strings that setters fill. Of these, only vid can be
 * read back, through its getter.
 */
package com.duowan.vhuya.model;

/**
 * A video's base info, from the play/baseinfo reply.
 */
public class VideoInfoModel {
	private String vid;
	private String videoId;
	private String name;
	private String channel;
	private String sourceName;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
}
