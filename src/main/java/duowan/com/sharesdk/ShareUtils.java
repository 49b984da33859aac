package duowan.com.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * Images for the share SDKs. Files go to the external cache, where the other apps can read them.
 */
public class ShareUtils {

    public static Bitmap getAppIconBitmap(Activity activity) {
        return BitmapFactory.decodeResource(activity.getResources(), activity.getApplicationInfo().icon);
    }

    public static byte[] bitmapToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * A len of -1 reads from offset to the end. Returns null when the file can't be read.
     */
    public static byte[] readFromFile(String fileName, int offset, int len) {
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r")) {
            if (len == -1) {
                len = (int) file.length() - offset;
            }
            byte[] data = new byte[len];
            file.seek(offset);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app icon as a PNG file, written on first use. Returns null when it can't be written.
     */
    public static String getAppIconFilePath(Activity activity) {
        File file = new File(activity.getExternalCacheDir(), "app_icon.png");
        if (!file.exists()) {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bitmapToByteArray(getAppIconBitmap(activity), true));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                file.delete();
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * Downloads the image to a local file, replacing the last one. Returns its path, or null when
     * the download fails. Runs on a worker thread.
     */
    public static String saveHttpUrlImage(Activity activity, String url) {
        File file = new File(activity.getExternalCacheDir(), "share_image");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
