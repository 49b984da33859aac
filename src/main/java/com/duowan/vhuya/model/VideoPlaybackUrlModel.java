package com.duowan.vhuya.model;

/**
 * One play URL of a definition.
 */
public class VideoPlaybackUrlModel {
	private String url;
	private String definition;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}
}
