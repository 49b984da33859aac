/*
 * Application subclass that sets up process-wide services when the app starts: the analytics SDKs,
 * a static reference to itself, a set of cache directories, the Fresco image pipeline with
 * downsampling, and the login controller. The order in onCreate matters: the singleton is assigned
 * before initPath and before anything touches AppPreferencesHelper, since both read it through
 * getInstance(). The static helpers for version code, version name and manifest meta-data all go
 * through that singleton, and getAppId persists a random identifier through AppPreferencesHelper
 * so the same value comes back on later launches.
 */
package com.duowan.bbs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import java.io.File;
import java.util.UUID;

public class AppContext extends Application {
    public static final String FILE_PREFIX = "file://";
    public static final HiidoSDK.PageActionReportOption REPORT = HiidoSDK
            .PageActionReportOption.REPORT_ON_FUTURE_RESUME;
    public static final long HAIDU_UID = 0;
    public static final int FEEDBACK_FORUM_ID = 2174;

    /**
     * Null until onCreate runs, so every static helper here that calls getInstance() fails with a
     * NullPointerException if used earlier.
     */
    private static AppContext instance;

    public static final String CACHE_PATH = "cache/";
    public static final String IMAGE_PATH = "cache/.img/";
    public static final String THUMB_PATH = "cache/.thumb/";

    private String parentPath;

    private String imagePath;

    private String thumbPath;

    public static AppContext getInstance() {
        return instance;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HiidoSDK.instance().appStartLaunchWithAppKey(this, null, null);

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);

        // Must come before initPath, which reads getInstance(), and before the first use of
        // AppPreferencesHelper, whose static initializer also reads it.
        instance = this;

        initPath();

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);

        LoginController.init(this);
    }

    /**
     * Picks a base directory, then builds the three cache paths under it. Example: a base of
     * "/data/files" gives "/data/files/cache/", "/data/files/cache/.img/" and
     * "/data/files/cache/.thumb/".
     */
    public void initPath() {
        String path = null;
        final String sdcardState = Environment.getExternalStorageState();
        // When storage is mounted but the external pictures directory is null, internal storage is
        // used, as when storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            // use the app's external pictures directory when storage is mounted
            if (getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
                path = getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            }
        }
        // Falls back to internal app storage both when external storage is not mounted and when
        // the pictures directory is unavailable.
        if (path == null) {
            path = getInstance().getFilesDir().getAbsolutePath();
        }

        if (path != null) {
            parentPath = path.concat(File.separator).concat(CACHE_PATH);
            imagePath = path.concat(File.separator).concat(IMAGE_PATH);
            thumbPath = path.concat(File.separator).concat(THUMB_PATH);

            File parent = new File(parentPath);
            // mkdirs also creates missing ancestors, so a directory that already exists is left
            // untouched.
            if (!parent.exists()) {
                parent.mkdirs();
            }

            File img = new File(imagePath);
            if (!img.exists()) {
                img.mkdirs();
            }

            File thumb = new File(thumbPath);
            if (!thumb.exists()) {
                thumb.mkdirs();
            }
        }
    }

    /**
     * Get Package Info
     */
    public PackageInfo getPackageInfo() {
        // If the lookup fails, an empty PackageInfo is returned rather than null, so callers see
        // versionCode 0 and versionName null instead of crashing.
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(
                    getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return pi == null ? new PackageInfo() : pi;
    }

    /**
     * The first call, or any call after the stored value is missing or empty, generates a random
     * UUID and saves it, so later calls return the same string until the preferences are cleared.
     */
    public String getAppId() {
        String appIdStr = AppPreferencesHelper.loadStringPreferenceByKey(AppPreferencesHelper.APP_UNIQUE_ID);
        if (StringUtils.isEmpty(appIdStr)) {
            appIdStr = UUID.randomUUID().toString();
            AppPreferencesHelper.saveStringPreferenceByKey(AppPreferencesHelper.APP_UNIQUE_ID, appIdStr);
        }

        return appIdStr;
    }

    /**
     * Get verCode of this application
     */
    public static int getAppVersionCode() {
        // Static, so it depends on onCreate having already assigned the singleton.
        AppContext app = getInstance();
        return app.getPackageInfo().versionCode;
    }

    /**
     * Get verName of this application
     */
    public static String getAppVersionName() {
        AppContext app = getInstance();
        return app.getPackageInfo().versionName;
    }

    /**
     * Reads a string value from the application's meta-data.
     *
     * @param key meta-data name
     * @return the meta-data value or null
     */
    public static String getMetaValue(String key) {
        String code = null;
        // A null or empty key returns null without querying the package manager.
        if (TextUtils.isEmpty(key)){
            return code;
        }
        try {
            AppContext app = getInstance();
            ApplicationInfo applicationInfo = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries, and that case also
            // yields null.
            Bundle bundle = applicationInfo == null ? null : applicationInfo.metaData;
            if (bundle != null) {
                // Bundle.getString returns null when the entry holds a non-String value, such as a
                // purely numeric meta-data value.
                code = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            code = null;
        }
        return code;
    }

    /**
     * Builds the avatar URL for each of the three sizes and evicts each one from Fresco's caches,
     * so the next load of that user's avatar is fetched again.
     */
    public void clearUserAvatarCache(int uid) {
        String bigAvatar = StringUtils.getAvatarUrl(uid, "big");
        String midAvatar = StringUtils.getAvatarUrl(uid, "middle");
        String smallAvatar = StringUtils.getAvatarUrl(uid, "small");
        Fresco.getImagePipeline().evictFromCache(Uri.parse(bigAvatar));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(midAvatar));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(smallAvatar));
    }

    /**
     * @return dalritra mode
     */
    public boolean isDalriTra() {
        // Returns true unconditionally, without consulting any stored state.
        return true;
    }
}
