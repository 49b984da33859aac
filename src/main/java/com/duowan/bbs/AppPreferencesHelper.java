/*
 * Static facade over one private SharedPreferences file, obtained lazily from the AppContext
 * singleton. It offers typed load and save calls by key with defaults, and every save commits
 * synchronously on the calling thread. It also derives display settings from stored values: a font
 * scale factor, whether images are shown, and which image URL to request given the quality setting
 * and Wi-Fi state.
 */
package com.duowan.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.bbs.util.NetworkUtil;

import java.util.Map;

/**
 * Help read or save preferences to SharedPreferences
 */
public class AppPreferencesHelper {

    public static final String PREFERENCES_NAME = "bbs_preferences";

    public static final String FONT_SIZE = "bbs_font_size";

    public static final String NIGHT_MODE = "bbs_night_mode";

    public static final String PRIVACY_THREADS = "bbs_privacy_thread";
    public static final String PRIVACY_FANS = "bbs_privacy_fans";
    public static final String PRIVACY_FOLLOWERS = "bbs_privacy_followers";
    public static final String PRIVACY_LOCATION = "bbs_privacy_location";

    public static final String MESSAGE_ALERT = "bbs_message_alert";
    public static final String MESSAGE_ALERT_VIBRATION = "bbs_message_alert_vibration";
    public static final String MESSAGE_ALERT_VOICE = "bbs_message_alert_voice";
    public static final String MESSAGE_ALERT_NEW_FAN = "bbs_message_alert_new_fan";
    public static final String MESSAGE_ALERT_REPLY = "bbs_message_alert_reply";
    public static final String MESSAGE_ALERT_AT = "bbs_message_alert_at";
    public static final String MESSAGE_ALERT_CHAT = "bbs_message_alert_chat";

    public static final String IMAGE_QUALITY = "bbs_image_quality";

    public static final String FORM_HASH = "form_hash";

    public static final String TIP_MAIN_ACTIVITY = "tip_main";
    public static final String TIP_ATTENTION_FRAGMENT = "tip_attention";
    public static final String TIP_USER_CENTER_FRAGMENT = "tip_user_center";

    public static final String IS_FIRST_START_APP = "is_first_start_app";

    /**
     * Values stored under FONT_SIZE; getFontSizeScaleFactor maps them to scale factors.
     */
    public static final int FONT_SIZE_LARGE = 0;
    public static final int FONT_SIZE_MIDDLE = 1; // default
    public static final int FONT_SIZE_SMALL = 2;

    public static final int PRIVACY_FULL = 0;
    public static final int PRIVACY_FRIENDS = 1;
    public static final int PRIVACY_NONE = 2;

    /**
     * Values stored under IMAGE_QUALITY and read by shouldShowImage and getPreferredImageUrl.
     */
    public static final int IMAGE_QUALITY_AUTO = 0; // default
    public static final int IMAGE_QUALITY_HIGH = 1;
    public static final int IMAGE_QUALITY_LOW = 2;
    public static final int IMAGE_QUALITY_CLOSE = 3;

    public static final String APP_UNIQUE_ID = "app_unique_id";
    public static final String PUSH_APP_ID = "push_app_id";
    public static final String PUSH_USER_ID = "push_user_id";
    public static final String PUSH_CHANNEL_ID = "push_channel_id";

    /**
     * Assigned once by initSharedPreferences; the null check there keeps every later call from
     * reopening the file.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Held in a static field because SharedPreferences keeps registered listeners only weakly, so
     * this keeps it reachable.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String s) {

        }
    };

    static {
        // Runs when the class is first loaded, so AppContext.onCreate must already have set the
        // singleton, or loading fails with an initializer error.
        initSharedPreferences();
    }

    public static void initSharedPreferences() {
        // Also called at the start of every load and save method, so after a first failed attempt
        // the handle is retried on the next call.
        if (sharedPreferences == null){
            sharedPreferences = AppContext.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * Each value is committed separately, so three writes reach disk one after another.
     */
    public static void savePushParams(String appid, String userId, String channelId){
        saveStringPreferenceByKey(PUSH_APP_ID, appid);
        saveStringPreferenceByKey(PUSH_USER_ID, userId);
        saveStringPreferenceByKey(PUSH_CHANNEL_ID, channelId);
    }

    public static String loadStringPreferenceByKey(String preferenceKey) {
        // Returns null when the key is absent.
        return loadStringPreferenceByKey(preferenceKey, null);
    }

    public static String loadStringPreferenceByKey(String preferenceKey, String defValue) {
        initSharedPreferences();
        return sharedPreferences.getString(preferenceKey, defValue);
    }

    public static boolean loadBooleanPreferenceByKey(String preferenceKey) {
        return loadBooleanPreferenceByKey(preferenceKey, false);
    }

    public static boolean loadBooleanPreferenceByKey(String preferenceKey, boolean defValue) {
        initSharedPreferences();
        return sharedPreferences.getBoolean(preferenceKey, defValue);
    }

    public static int loadIntegerPreferenceByKey(String preferenceKey) {
        return loadIntegerPreferenceByKey(preferenceKey, 0);
    }

    public static int loadIntegerPreferenceByKey(String preferenceKey, int defValue) {
        initSharedPreferences();
        return sharedPreferences.getInt(preferenceKey, defValue);
    }

    public static void saveStringPreferenceByKey(String preferenceKey,
                                                 String preferenceValue) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceKey, preferenceValue);
        // commit writes to disk before returning, so the value is persisted when this method ends;
        // its boolean result is not checked.
        editor.commit();
    }

    public static void saveBooleanPreferenceByKey(String preferenceKey,
                                                  boolean preferenceValue) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(preferenceKey, preferenceValue);
        editor.commit();
    }

    public static void saveIntegerPreferenceByKey(String preferenceKey, int preferenceValue) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(preferenceKey, preferenceValue);
        editor.commit();
    }

    /**
     * Returns every stored entry keyed by name, with values of whatever type they were saved as.
     */
    public static Map<String, ?> loadAllPreferenceByKey() {
        initSharedPreferences();
        return sharedPreferences.getAll();
    }

    public boolean isContainsKey(String preferenceKey) {
        initSharedPreferences();
        return sharedPreferences.contains(preferenceKey);
    }

    public static void removePreferenceByKey(String preferenceKey) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(preferenceKey);
        editor.commit();
    }

    public static void clearAllPreference() {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in this file, including the app unique id that AppContext.getAppId
        // regenerates on its next call.
        editor.clear().commit();
    }

    public static float getFontSizeScaleFactor() {
        // An unset preference counts as FONT_SIZE_MIDDLE. Example: a stored 0 gives 1.25, a stored
        // 2 gives 0.75, and any value outside 0 to 2 falls through to 1.0.
        int size = AppPreferencesHelper.loadIntegerPreferenceByKey(
                AppPreferencesHelper.FONT_SIZE, AppPreferencesHelper.FONT_SIZE_MIDDLE);

        float factor;
        switch (size) {
            case AppPreferencesHelper.FONT_SIZE_LARGE:
                factor = 1.25f;
                break;
            case AppPreferencesHelper.FONT_SIZE_SMALL:
                factor = 0.75f;
                break;
            case AppPreferencesHelper.FONT_SIZE_MIDDLE:
            default:
                factor = 1.0f;
        }
        return factor;
    }

    public static boolean shouldShowImage() {
        // False only when the stored quality is IMAGE_QUALITY_CLOSE; an unset preference counts as
        // AUTO, so images are shown.
        return AppPreferencesHelper.loadIntegerPreferenceByKey(
                AppPreferencesHelper.IMAGE_QUALITY,
                AppPreferencesHelper.IMAGE_QUALITY_AUTO)
                != AppPreferencesHelper.IMAGE_QUALITY_CLOSE;
    }

    /**
     * Null or non-image URLs are returned unchanged.
     */
    public static String getPreferredImageUrl(String imageUrl) {
        if (isImageUrl(imageUrl)) {
            // Example: "a/b.jpg" becomes "a/b.jpg.thumb.jpg".
            String thumbUrl = imageUrl + ".thumb.jpg";

            int imageQuality = AppPreferencesHelper.loadIntegerPreferenceByKey(
                    AppPreferencesHelper.IMAGE_QUALITY,
                    AppPreferencesHelper.IMAGE_QUALITY_AUTO);
            switch (imageQuality) {
                case AppPreferencesHelper.IMAGE_QUALITY_AUTO:
                    // With AUTO, the full image is used on Wi-Fi and the thumbnail otherwise.
                    if (!NetworkUtil.isWifiConnected()) {
                        imageUrl = thumbUrl;
                    }
                    break;
                case AppPreferencesHelper.IMAGE_QUALITY_LOW:
                    imageUrl = thumbUrl;
                    break;
                case AppPreferencesHelper.IMAGE_QUALITY_HIGH:
                // HIGH, CLOSE and unknown values keep the original URL; hiding images for CLOSE is
                // left to shouldShowImage.
                case AppPreferencesHelper.IMAGE_QUALITY_CLOSE:
                default:
            }
        }
        return imageUrl;
    }

    private static boolean isImageUrl(String imageUrl) {
        // The whole string must match and the extension check is case-sensitive, so "x.JPG" or a
        // URL with a query string after the extension is not treated as an image.
        return imageUrl != null && imageUrl.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }

}
