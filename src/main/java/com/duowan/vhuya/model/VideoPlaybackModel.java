/*
 * Models the playback reply as nested holders. The top level has a cover URL, a ReferenceCodeModel
 * of embed forms and a list of PlaybackRateModel, one per definition. Each rate may carry a
 * TranscodeModel holding its play URLs. Every number, such as size, width, height, duration and
 * bitrate, is kept as a string, so any reader must parse it. Several fields have setters but no
 * getters.
 */
package com.duowan.vhuya.model;

import java.util.List;

/**
 * The play/video reply: the cover, the embed codes and one rate per definition.
 */
public class VideoPlaybackModel {
	private String cover;
	private ReferenceCodeModel code;
	/**
	 * Null until set; getItems returns this same list, not a copy, so changes made through it show
	 * here.
	 */
	private List<PlaybackRateModel> items;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCode(ReferenceCodeModel code) {
		this.code = code;
	}

	public List<PlaybackRateModel> getItems() {
		return items;
	}

	public void setItems(List<PlaybackRateModel> items) {
		this.items = items;
	}

	/**
	 * The embed code in three forms: swf, html and a plain url. Only setters are shown.
	 */
	public static class ReferenceCodeModel {
		private String swf;
		private String html;
		private String url;

		public void setSwf(String swf) {
			this.swf = swf;
		}

		public void setHtml(String html) {
			this.html = html;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * One playable rate of the video. getDefinition names the rate, and task id and name can be
	 * read back; the other strings are only set.
	 */
	public static class PlaybackRateModel {
		private String transcodeId;
		private String vid;
		private String videoName;
		private String taskId;
		private String taskName;
		private String status;
		/**
		 * Kept as text as sent, not as a boolean.
		 */
		private String canPlay;
		private String format;
		private String definition;
		private String size;
		private String width;
		private String height;
		private String duration;
		private String bitrate;
		private String cover;
		private String md5;
		private String path;
		/**
		 * May be null if the reply has none; it holds the URLs that getTranscode hands to callers.
		 */
		private TranscodeModel transcode;

		public void setTranscodeId(String transcodeId) {
			this.transcodeId = transcodeId;
		}

		public void setVid(String vid) {
			this.vid = vid;
		}

		public void setVideoName(String videoName) {
			this.videoName = videoName;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public String getTaskName() {
			return taskName;
		}

		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setCanPlay(String canPlay) {
			this.canPlay = canPlay;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public String getDefinition() {
			return definition;
		}

		public void setDefinition(String definition) {
			this.definition = definition;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public void setBitrate(String bitrate) {
			this.bitrate = bitrate;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public TranscodeModel getTranscode() {
			return transcode;
		}

		public void setTranscode(TranscodeModel transcode) {
			this.transcode = transcode;
		}
	}

	/**
	 * The transcoded output of one rate; urls is its only readable field.
	 */
	public static class TranscodeModel {
		private String transcodeId;
		private String videoName;
		private String size;
		private String width;
		private String height;
		private String duration;
		private String path;
		private List<String> urls;

		public void setTranscodeId(String transcodeId) {
			this.transcodeId = transcodeId;
		}

		public void setVideoName(String videoName) {
			this.videoName = videoName;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * Returns the stored list itself, or null when none was set.
		 */
		public List<String> getUrls() {
			return urls;
		}

		public void setUrls(List<String> urls) {
			this.urls = urls;
		}
	}
}
