/*
 * Runs the app from the package's launch intent to the screen where it stops, outside the usual
 * test run. Each pass builds the activity named by the intent, lets it settle, and takes the next
 * intent that activity started; the loop ends when one starts nothing. The guide screen is paged
 * to its end and its clickable pages tapped so it moves on. The last screen's visible view tree is
 * printed with ids and texts and drawn to a PNG. main runs this class under JUnit and exits with 0
 * on success or 1 otherwise.
 */
package com.dalritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritra.stubs.ForumServer;
import com.dalritra.stubs.VideoServer;
import com.dalritra.stubs.WotServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the stand-in servers come up (the JVM's proxy setting points the app's hosts
 * at them), the manifest's launcher starts, each screen it goes on to is started in turn (the guide
 * is paged through and tapped, as on a first start), and the screen it ends on is printed and saved
 * as target/launch.png. Not part of the test run (the name doesn't end in Test):
 *
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Puts the stub servers back to their data state. Unlike App.standIns, this neither logs
        // out nor replaces the event bus.
        ForumServer.reset();
        WotServer.reset();
        VideoServer.reset();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = null;
        // activity keeps the last screen built, which is the one printed and drawn after the loop.
        while (intent != null) {
            System.out.println("starting " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            // Matched by simple class name only. The first ViewPager found depth-first in the
            // window is taken.
            ViewPager guide = activity.getClass().getSimpleName().equals("GuideActivity")
                    ? (ViewPager) find(activity.getWindow().getDecorView(), ViewPager.class) : null;
            if (guide != null) {
                // Jumps straight to the last page, index count − 1, without a smooth scroll.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                settle();
                // The ViewPager's children are only the pages it keeps created, not every page.
                // Each one with a click listener is tapped.
                for (int i = 0; i < guide.getChildCount(); i++) {
                    if (guide.getChildAt(i).hasOnClickListeners()) {
                        guide.getChildAt(i).performClick();
                    }
                }
            }
            // getNextStartedActivity consumes the intent, so each started screen is built once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("showing " + activity.getClass().getName());
        dump(decor, "  ");
        // Sized from the decor's laid-out width and height. Native graphics mode makes the drawing
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/launch.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /** Lets animations, delayed posts and the stand-ins' answers run for a while. */
    private static void settle() throws InterruptedException {
        // Twenty rounds advance the main looper's clock by 4s in all. The 50ms real sleeps give
        // the server threads time to answer. App.settle runs 15 rounds of 100ms.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /**
     * Searches depth-first, checking the view itself before its children. Returns the first match,
     * or null when there is none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws for an id with no resource entry; the id is then printed in hex.
     */
    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
