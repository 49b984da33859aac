/*
 * Sets up the application process once at startup and then holds process-wide app state. onCreate
 * starts the Hiido and Umeng analytics SDKs, publishes the instance through getInstance, builds
 * the cache directories, and initializes Fresco and LoginController. Other classes that call
 * getInstance while they load depend on onCreate having run first. The class also exposes package
 * version data, a persistent per-install id, and click event codes that reportTimesEvent sends.
 */
package com.dalritra;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.umeng.analytics.MobclickAgent;
import com.dalritra.activity.WZKActivity;
import com.dalritra.comm.MyInfoVar;
import com.dalritra.login.LoginController;
import com.yy.hiidostatis.api.HiidoSDK;

import java.io.File;
import java.util.UUID;

public class AppContext extends Application {
  /**
   * Event ids passed to reportTimesEvent; each is a distinct four-digit string within this group.
   */
  public static final String WZK_CLICK = "0005";
  public static final String FINDFIGHT_CLICK = "0003";
  public static final String FINDRANK_CLICK = "0004";
  public static final String MYLEVEL_CLICK = "0002";
  public static final String SIGN_CLICK = "0001";
  public static final String ZJ_CLICK = "0006";
  public static final String NL_CLICK = "0007";
  public static final String SJ_CLICK = "0008";
  public static final String SJ30_CLICK = "0009";
  public static final String SJ100_CLICK="0010";
  public static final String TANKSJ_CLICK = "0011";
  public static final String XZ_CLICK = "0012";

  public static final String  NO_LOGINSTR = "未登录" ;
  public static final String  NO_BINGDING = "未绑定" ;

  public static final HiidoSDK.PageActionReportOption REPORT = HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME;
  /**
   * Set at the start of onCreate and null before then, so static callers such as getAppVersionCode
   * must only run after the application is created.
   */
  private static AppContext instance;
  private String parentPath;
  private String imagePath;
  private String thumbPath;
  public static WZKActivity wzkActivity;
  @Override
  public void onCreate() {
    super.onCreate();
    HiidoSDK.instance().appStartLaunchWithAppKey(this, null, null);
    MobclickAgent.openActivityDurationTrack(false);
    MobclickAgent.setDebugMode(false);
    // Must come before initPath and LoginController.init, because initPath reads directories
    // through getInstance() and AppPreferencesHelper's static initializer reads it as well.
    instance = this;
    initPath();
    final ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
            .setDownsampleEnabled(true)
            .build();
    // Downsampling is enabled so Fresco can decode large images at a reduced size.
    Fresco.initialize(this, config);
    LoginController.init(this);
  }

  public static AppContext getInstance() {
    return instance;
  }

  public String getParentPath() {
    return parentPath;
  }

  public String getThumbPath() {
    return thumbPath;
  }

  public static final String CACHE_PATH = "cache/";
  public static final String IMAGE_PATH = CACHE_PATH + ".img/";
  public static final String THUMB_PATH = CACHE_PATH + ".thumb/";


  /**
   * Picks a base directory and derives three cache paths under it, then creates any that are
   * missing. The base is the external Pictures files dir when storage is mounted, otherwise the
   * internal files dir. Example: base /data/x/files gives /data/x/files/cache/,
   * /data/x/files/cache/.img/ and /data/x/files/cache/.thumb/.
   */
  public void initPath() {
    String path = null;
    try {
      if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
        path = getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
      } else {
        path = getInstance().getFilesDir().getAbsolutePath();
      }
    } catch (Exception e) {
      e.printStackTrace(System.err);
      path = getFilesDir().getAbsolutePath();
    }
    if (path != null) {
      parentPath = path.concat(File.separator) + CACHE_PATH;
      imagePath = path.concat(File.separator) + IMAGE_PATH;
      thumbPath = path.concat(File.separator) + THUMB_PATH;
    }
    // mkdirs also creates missing parents; the image and thumb dirs both sit under parentPath.
    File pathDir = new File(parentPath);
    if (!pathDir.exists()) {
      pathDir.mkdirs();
    }
    File imagePathDir = new File(imagePath);
    if (!imagePathDir.exists()) {
      imagePathDir.mkdirs();
    }
    File thumbPathDir = new File(thumbPath);
    if (!thumbPathDir.exists()) {
      thumbPathDir.mkdirs();
    }
  }

  public static final long HAIDU_UID = 0;

  /**
   * Never returns null. If the package lookup fails, a blank PackageInfo with default field values
   * comes back, so versionCode reads 0 and versionName reads null.
   */
  public PackageInfo getPackageInfo() {
    PackageInfo packageInfo = null;
    try {
      packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace(System.err);
    }
    if (packageInfo == null) {
      packageInfo = new PackageInfo();
    }
    return packageInfo;
  }

  /**
   * Returns a random UUID that is created on the first call and saved in preferences, so every
   * later call returns the same id while that preference is kept.
   */
  public String getAppId() {
    String uniqueID = AppPreferencesHelper.loadStringPreferenceByKey(AppPreferencesHelper.APP_UNIQUE_ID);
    if (StringUtils.isEmpty(uniqueID)) {
      uniqueID = UUID.randomUUID().toString();
      AppPreferencesHelper.saveStringPreferenceByKey(AppPreferencesHelper.APP_UNIQUE_ID, uniqueID);
    }
    return uniqueID;
  }

  /**
   * Both version getters go through getPackageInfo, so a failed lookup yields 0 or null rather
   * than an exception.
   */
  public static int getAppVersionCode() {
    AppContext ctx = AppContext.getInstance();
    int version = ctx.getPackageInfo().versionCode;
    return version;
  }

  public static String getAppVersionName() {
    AppContext ctx = AppContext.getInstance();
    String version = ctx.getPackageInfo().versionName;
    return version;
  }

  public static MyInfoVar myInfoVar;
  /**
   * Reports one count of event eid to Hiido, always under the constant HAIDU_UID rather than a
   * per-user id.
   */
  public static void reportTimesEvent(final String eid){
    HiidoSDK.instance().reportTimesEvent(HAIDU_UID, eid);
  }

}
