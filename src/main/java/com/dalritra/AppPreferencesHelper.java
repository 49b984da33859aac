/*
 * Wraps one private SharedPreferences file, named by PREFERENCES_NAME, behind static helpers that
 * load and save strings, and defines the key names and int option values used with it. The
 * preferences object is opened from AppContext's instance. The static initializer opens it when
 * the class loads, and each accessor repeats the call as a no-op guard. The class must therefore
 * not be loaded before the application has been created.
 */
package com.dalritra;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferencesHelper {

	public static final String APP_UNIQUE_ID = "app_unique_id";
	public static final String IS_FIRST_START_APP = "is_first_start_app";
	public static final String PREFERENCES_NAME = "bbs_preferences";
	public static final String FONT_SIZE = "bbs_font_size";
	/**
	 * Lower numbers mean a larger font: LARGE is 0 and SMALL is 2.
	 */
	public static final int FONT_SIZE_LARGE = 0;
	public static final int FONT_SIZE_MIDDLE = 1;
	public static final int FONT_SIZE_SMALL = 2;
	public static final String NIGHT_MODE = "bbs_night_mode";
	/**
	 * The inline note lists only 1 and 2; the constants below also define 0 for auto and 3 for
	 * close.
	 */
	public static final String IMAGE_QUALITY = "bbs_image_quality";/*
																	 * 1=high,
																	 * 2=low
																	 */

	public static final int IMAGE_QUALITY_AUTO = 0;
	public static final int IMAGE_QUALITY_HIGH = 1;
	public static final int IMAGE_QUALITY_LOW = 2;
	public static final int IMAGE_QUALITY_CLOSE = 3;

	public static final String PRIVACY_FANS = "bbs_privacy_fans";
	public static final String PRIVACY_THREADS = "bbs_privacy_thread";
	public static final String PRIVACY_FOLLOWERS = "bbs_privacy_followers";
	public static final String PRIVACY_LOCATION = "bbs_privacy_location";
	/**
	 * Privacy levels run from full visibility at 0 to none at 2.
	 */
	public static final int PRIVACY_FULL = 0;
	public static final int PRIVACY_FRIENDS = 1;
	public static final int PRIVACY_NONE = 2;

	public static final String MESSAGE_ALERT = "bbs_message_alert";
	public static final String MESSAGE_ALERT_VOICE = "bbs_message_alert_voice";
	public static final String MESSAGE_ALERT_VIBRATION = "bbs_message_alert_vibration";

	public static final String MESSAGE_ALERT_REPLY = "bbs_message_alert_reply";
	public static final String MESSAGE_ALERT_CHAT = "bbs_message_alert_chat";
	public static final String MESSAGE_ALERT_AT = "bbs_message_alert_at";
	public static final String MESSAGE_ALERT_NEW_FAN = "bbs_message_alert_new_fan";

	public static final String FORM_HASH = "form_hash";
	/**
	 * Shared by all the static methods; null until initSharedPreferences has run.
	 */
	private static SharedPreferences sharedPreferences;

  public static final String PUSH_CHANNEL_ID="push_channel_id";
  public static final String PUSH_USER_ID="push_user_id";
  public static final String PUSH_APP_ID="push_app_id";

	private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		}
	};

	static {
		initSharedPreferences();
	}

	/**
	 * Idempotent. Only a call that finds the field null opens the file and registers the listener,
	 * so the listener is registered once per process.
	 */
	public static void initSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = AppContext.getInstance()
					.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			sharedPreferences
					.registerOnSharedPreferenceChangeListener(listener);
		}
	}

	/**
	 * Returns null when the key has never been saved.
	 */
	public static String loadStringPreferenceByKey(String key) {
		return loadStringPreferenceByKey(key, null);
	}

	public static String loadStringPreferenceByKey(String key, String defValue) {
		initSharedPreferences();
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * commit writes to disk synchronously on the calling thread, so the value is persisted before
	 * this returns. Passing a null value removes the key.
	 */
	public static void saveStringPreferenceByKey(String key, String value) {
		initSharedPreferences();
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(key, value);
		edit.commit();
	}

}
