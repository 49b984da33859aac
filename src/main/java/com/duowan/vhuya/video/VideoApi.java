/*
 * Fetches video metadata and playback addresses over HTTP GET from one endpoint, choosing the
 * action with the r query parameter. It parses the JSON replies into model objects. One shared
 * instance holds a small cache of video info and a Handler. Both getVideoPlayback overloads hand
 * the request to VhuyaConnect.execute and post the result back through that Handler, so listeners
 * run on the looper of the thread that built the instance. getVideoInfo runs synchronously on the
 * calling thread and checks the cache before the network. Network and parse failures give null or
 * an empty list, not an exception.
 */
package com.duowan.vhuya.video;

import android.os.Handler;
import android.text.TextUtils;

import com.duowan.vhuya.http.VhuyaConnect;
import com.duowan.vhuya.model.VideoInfoModel;
import com.duowan.vhuya.model.VideoPlaybackModel;
import com.duowan.vhuya.model.VideoPlaybackModel.PlaybackRateModel;
import com.duowan.vhuya.model.VideoPlaybackModel.ReferenceCodeModel;
import com.duowan.vhuya.model.VideoPlaybackModel.TranscodeModel;
import com.duowan.vhuya.model.VideoPlaybackUrlModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi {
	/** HTTP接口地址 **/
	private static final String VIDEO_INFO_URL = "http://playapi.example/index.php";
	/** 节目信息接口地址 r值 **/
	private static final String VIDEO_BASE_INFO_ACTION = "play/baseinfo";
	/** 视频播放地址接口地址 r值 **/
	private static final String VIDEO_PLAYBACK_INFO_ACTION = "play/video";
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static VideoApi instance;
	
	private VideoInfoCache videoInfoCache;
	
	/**
	 * A Handler built with no arguments binds to the constructing thread's Looper. The first
	 * getInstance call must therefore come from a thread that has one, such as the main thread.
	 */
	private Handler mHandler;
	
	private VideoApi() {
		videoInfoCache = new VideoInfoCache();
		mHandler = new Handler();
	}
	
	/**
	 * Double-checked creation: the lock is taken only while no instance exists yet.
	 */
	public static VideoApi getInstance() {
		if(instance == null) {
			synchronized(VideoApi.class) {
				if(instance == null) {
					instance = new VideoApi();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Asks for playback data with the partner parameter and builds one VideoPlaybackUrlModel per
	 * rate, in the sorted rate order. The listener is still called, with an empty list, when the
	 * request or parsing fails.
	 */
	public void getVideoPlayback(final String vid, final Vid2UrlListener vid2UrlListener) {
		VhuyaConnect.execute(new Runnable() {
			
			@Override
			public void run() {
				final List<VideoPlaybackUrlModel> urlList = new ArrayList<VideoPlaybackUrlModel>();
				VideoPlaybackModel videoPlaybackModel = getVideoPlaybackInfo(vid, true);
				if(videoPlaybackModel != null) {
					List<PlaybackRateModel> rates = videoPlaybackModel.getItems();
					for(PlaybackRateModel rate : rates) {
						VideoPlaybackUrlModel urlModel = new VideoPlaybackUrlModel();
						List<String> rateUrls = rate.getTranscode().getUrls();
						// nextInt(size) needs size > 0, which the url filter in parserRateList
						// ensures. With 3 urls the index is 0, 1 or 2, so repeated calls can
						// return different urls for the same rate.
						Random random = new Random();
						String url = rateUrls.get(random.nextInt(rateUrls.size()));
						urlModel.setUrl(url);
						urlModel.setDefinition(rate.getDefinition());
						urlList.add(urlModel);
					}
				}
				// The listener is called through mHandler, not on the thread that did the request.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(vid2UrlListener != null) {
							vid2UrlListener.callback(urlList);
						}
					}
					
				});
			}
			
		});
	}
	
	/**
	 * Requests without the partner parameter and passes the listener the whole parsed model, or
	 * null on failure.
	 */
	public void getVideoPlayback(final String vid, final VideoPlaybackListener videoPlaybackListener) {
		VhuyaConnect.execute(new Runnable() {
			
			@Override
			public void run() {
				final VideoPlaybackModel videoPlaybackModel = getVideoPlaybackInfo(vid, false);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(videoPlaybackListener != null) {
							videoPlaybackListener.callback(videoPlaybackModel);
						}
					}
					
				});
			}
			
		});
	}
	
	/**
	 * Builds the query from vid, the playback action and, when forParner is true, a partner value.
	 * It returns a model only for a non-empty reply whose code is 1. Any exception, including a
	 * failed parse or sort, is caught and yields null. The connection is disconnected in every
	 * case.
	 */
	private VideoPlaybackModel getVideoPlaybackInfo(String vid, boolean forParner) {
		VideoPlaybackModel videoPlaybackModel = null;
		HttpURLConnection connection = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("vid", vid);
			params.put("r", VIDEO_PLAYBACK_INFO_ACTION);
			if (forParner) {
				params.put("partner", "aipai");
			}
			connection = VhuyaConnect.createConnection(new URL(VIDEO_INFO_URL + "?" + VhuyaConnect.getParametersUrl(params)), "GET");
			String responseContent = VhuyaConnect.getResponseFromConnection(connection);
			if(!TextUtils.isEmpty(responseContent)) {
				JSONObject jsonObject = new JSONObject(responseContent);
				int code = jsonObject.getInt("code");
				if(code == 1) {
					jsonObject = jsonObject.getJSONObject("result");
					videoPlaybackModel = parserPlayback(jsonObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
		return videoPlaybackModel;
	}
	
	/**
	 * Reads optional fields; an absent key leaves its setter uncalled. Items are kept only when
	 * present, then sorted by definition.
	 */
	private VideoPlaybackModel parserPlayback(JSONObject jsonObject) throws JSONException {
		VideoPlaybackModel videoPlaybackModel = new VideoPlaybackModel();
		if(jsonObject.has("cover")) {
			videoPlaybackModel.setCover(jsonObject.getString("cover"));
		}
		if(jsonObject.has("code")) {
			ReferenceCodeModel referenceCodeModel = parserReferenceCode(jsonObject.getJSONObject("code"));
			videoPlaybackModel.setCode(referenceCodeModel);
		}
		if(jsonObject.has("items")) {
			List<PlaybackRateModel> playbackRateList = parserRateList(jsonObject.getJSONArray("items"));
			if(playbackRateList.size() > 0) {
	            Collections.sort(playbackRateList,  new Comparator<PlaybackRateModel>() {

	    	            @Override
	    	            public int compare(PlaybackRateModel model1, PlaybackRateModel model2) {
	    	                // "yuanhua" always sorts after the others, and numeric definitions
	    	                // sort ascending. Example: "1000", "yuanhua", "350" become "350",
	    	                // "1000", "yuanhua".
	    	                if (model1.getDefinition().equals("yuanhua")) {
	    	                    return 1;
	    	                } else if (model2.getDefinition().equals("yuanhua")) {
	    	                    return -1;
	    	                } else {
	    	                    return Integer.parseInt(model1.getDefinition()) - Integer.parseInt(model2.getDefinition());
	    	                }
	    	            }
	            });
	        }
			videoPlaybackModel.setItems(playbackRateList);
		}
		return videoPlaybackModel;
	}
	
	private ReferenceCodeModel parserReferenceCode(JSONObject jsonObject) throws JSONException {
		ReferenceCodeModel referenceCodeModel = new ReferenceCodeModel();
		if(jsonObject.has("swf")) {
			referenceCodeModel.setSwf(jsonObject.getString("swf"));
		}
		if(jsonObject.has("html")) {
			referenceCodeModel.setHtml(jsonObject.getString("html"));
		}
		if(jsonObject.has("url")) {
			referenceCodeModel.setUrl(jsonObject.getString("url"));
		}
		return referenceCodeModel;
	}
	
	/**
	 * Keeps the JSON order; parserPlayback sorts the result afterwards.
	 */
	private List<PlaybackRateModel> parserRateList(JSONArray jsonArray) throws JSONException {
		List<PlaybackRateModel> playbackRateList = new ArrayList<PlaybackRateModel>();
		for(int i=0;i<jsonArray.length();i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			PlaybackRateModel playbackRate = parserRate(jsonObject);
			// A rate without a url to play is left out, as every caller plays its urls.
			TranscodeModel transcode = playbackRate.getTranscode();
			if(transcode != null && transcode.getUrls() != null && !transcode.getUrls().isEmpty()) {
				playbackRateList.add(playbackRate);
			}
		}
		return playbackRateList;
	}
	
	/**
	 * Each value is read as a string. A missing "transcode" key leaves the transcode null, so
	 * parserRateList drops that rate.
	 */
	private PlaybackRateModel parserRate(JSONObject jsonObject) throws JSONException {
		PlaybackRateModel playbackRate = new PlaybackRateModel();
		if(jsonObject.has("transcode_id")) {
			playbackRate.setTranscodeId(jsonObject.getString("transcode_id"));
		}
		if(jsonObject.has("vid")) {
			playbackRate.setVid(jsonObject.getString("vid"));
		}
		if(jsonObject.has("video_name")) {
			playbackRate.setVideoName(jsonObject.getString("video_name"));
		}
		if(jsonObject.has("task_id")) {
			playbackRate.setTaskId(jsonObject.getString("task_id"));
		}
		if(jsonObject.has("task_name")) {
			playbackRate.setTaskName(jsonObject.getString("task_name"));
		}
		if(jsonObject.has("status")) {
			playbackRate.setStatus(jsonObject.getString("status"));
		}
		if(jsonObject.has("can_play")) {
			playbackRate.setCanPlay(jsonObject.getString("can_play"));
		}
		if(jsonObject.has("format")) {
			playbackRate.setFormat(jsonObject.getString("format"));
		}
		if(jsonObject.has("definition")) {
			playbackRate.setDefinition(jsonObject.getString("definition"));
		}
		if(jsonObject.has("size")) {
			playbackRate.setSize(jsonObject.getString("size"));
		}
		if(jsonObject.has("width")) {
			playbackRate.setWidth(jsonObject.getString("width"));
		}
		if(jsonObject.has("height")) {
			playbackRate.setHeight(jsonObject.getString("height"));
		}
		if(jsonObject.has("duration")) {
			playbackRate.setDuration(jsonObject.getString("duration"));
		}
		if(jsonObject.has("bitrate")) {
			playbackRate.setBitrate(jsonObject.getString("bitrate"));
		}
		if(jsonObject.has("cover")) {
			playbackRate.setCover(jsonObject.getString("cover"));
		}
		if(jsonObject.has("md5")) {
			playbackRate.setMd5(jsonObject.getString("md5"));
		}
		if(jsonObject.has("path")) {
			playbackRate.setPath(jsonObject.getString("path"));
		}
		if(jsonObject.has("transcode")) {
			TranscodeModel transcode = parserTranscodeCode(jsonObject.getJSONObject("transcode"));
			playbackRate.setTranscode(transcode);
		}
		return playbackRate;
	}
	
	/**
	 * Urls keep their JSON array order. Without a "urls" key the list stays unset and the
	 * enclosing rate is dropped.
	 */
	private TranscodeModel parserTranscodeCode(JSONObject jsonObject) throws JSONException {
		TranscodeModel transcode = new TranscodeModel();
		if(jsonObject.has("transcode_id")) {
			transcode.setTranscodeId(jsonObject.getString("transcode_id"));
		}
		if(jsonObject.has("video_name")) {
			transcode.setVideoName(jsonObject.getString("video_name"));
		}
		if(jsonObject.has("size")) {
			transcode.setSize(jsonObject.getString("size"));
		}
		if(jsonObject.has("width")) {
			transcode.setWidth(jsonObject.getString("width"));
		}
		if(jsonObject.has("height")) {
			transcode.setHeight(jsonObject.getString("height"));
		}
		if(jsonObject.has("duration")) {
			transcode.setDuration(jsonObject.getString("duration"));
		}
		if(jsonObject.has("path")) {
			transcode.setPath(jsonObject.getString("path"));
		}
		if(jsonObject.has("urls")) {
			List<String> urls = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.getJSONArray("urls");
			for(int i=0;i<jsonArray.length();i++) {
				urls.add(jsonArray.getString(i));
			}
			transcode.setUrls(urls);
		}
		return transcode;
	}
	
	/**
	 * Blocking call on the calling thread. A cached entry is returned without any request. A
	 * parsed reply is returned even when it has no vid, but it is then not cached. Unlike the
	 * playback request, no code field is checked. Failures return null.
	 */
	public VideoInfoModel getVideoInfo(String vid) {
		VideoInfoModel videoInfo = videoInfoCache.getVideoInfo(vid);
		if(videoInfo == null) {
			HttpURLConnection connection = null;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("vid", vid);
				params.put("r", VIDEO_BASE_INFO_ACTION);
				connection = VhuyaConnect.createConnection(new URL(VIDEO_INFO_URL + "?" + VhuyaConnect.getParametersUrl(params)), "GET");
				String responseContent = VhuyaConnect.getResponseFromConnection(connection);
				if(!TextUtils.isEmpty(responseContent)) {
					JSONObject jsonObject = new JSONObject(responseContent);
					videoInfo = parserVideoInfo(jsonObject);
					// Only entries with a vid are cached, so the equals call in the cache lookup
					// never runs on a null vid.
					if(videoInfo.getVid() != null) {
						videoInfoCache.addVideoInfo(videoInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(connection != null) {
					connection.disconnect();
				}
			}
		}
		return videoInfo;
	}
	
	/**
	 * The "title" key fills the name and "channel_id" fills the channel.
	 */
	private VideoInfoModel parserVideoInfo(JSONObject jsonObject) throws JSONException {
		VideoInfoModel videoInfo = new VideoInfoModel();
		if(jsonObject.has("vid")) {
			videoInfo.setVid(jsonObject.getString("vid"));
		}
		if(jsonObject.has("video_id")) {
			videoInfo.setVideoId(jsonObject.getString("video_id"));
		}
		if(jsonObject.has("title")) {
			videoInfo.setName(jsonObject.getString("title"));
		}
		if(jsonObject.has("channel_id")) {
			videoInfo.setChannel(jsonObject.getString("channel_id"));
		}
		if(jsonObject.has("source_name")) {
			videoInfo.setSourceName(jsonObject.getString("source_name"));
		}
		return videoInfo;
	}
	
	public interface Vid2UrlListener {
		void callback(List<VideoPlaybackUrlModel> urls);
	}
	
	public interface VideoPlaybackListener {
		void callback(VideoPlaybackModel videoPlaybackModel);
	}
	
	/**
	 * Bounded list of video info kept in insertion order. Both methods are synchronized on the
	 * cache, so concurrent callers see a consistent list.
	 */
	private static class VideoInfoCache {
		
		final int MAX_CACHE_SIZE = 10;
		
		List<VideoInfoModel> videoInfos;
		
		private VideoInfoCache() {
			videoInfos = new ArrayList<VideoInfoModel>();
		}
		
		synchronized void addVideoInfo(VideoInfoModel videoInfo) {
			// At the limit the earliest added entry goes. For example, with 10 entries, adding an
			// eleventh removes index 0. Lookups don't reorder the list, so eviction follows
			// insertion, not use.
			if(videoInfos.size() >= MAX_CACHE_SIZE) {
				videoInfos.remove(0);
			}
			videoInfos.add(videoInfo);
		}
		
		/**
		 * Linear scan that returns the first entry whose vid matches, or null when none does.
		 */
		synchronized VideoInfoModel getVideoInfo(String vid) {
			VideoInfoModel videoInfo = null;
			Iterator<VideoInfoModel> iterator = videoInfos.iterator();
			while(iterator.hasNext()) {
				videoInfo = iterator.next();
				if(videoInfo.getVid().equals(vid)) {
					return videoInfo;
				}
			}
			return null;
		}
		
	}
	
}
