/*
 * Robolectric test of app start-up. The launch helper starts SplashActivity with the package's
 * launch intent, waits until the splash is finishing, and returns the screen it started. On the
 * first launch that screen is the four-page guide, and clicking a clickable page on the last page
 * leaves it for the main screen. A second launch in the same test must go straight to the main
 * screen, so the guide's seen state has to outlast the first run.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dalritra.App;
import com.dalritra.R;
import com.dalritra.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, the guide on the first start only, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Activity launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity splash = App.start(SplashActivity.class, intent);
        // The splash finishes after its fade on its own, so this waits for that before taking the
        // screen it started.
        App.until("the splash's fade", splash::isFinishing);
        return App.next(splash);
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnly() throws Exception {
        App.standIns();
        GuideActivity guide = (GuideActivity) launch();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3, false);
        App.settle();
        // The test clicks any page view that has a click listener, instead of looking for one
        // named button.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                pages.getChildAt(i).performClick();
            }
        }
        MainActivity main = (MainActivity) App.next(guide);
        assertTrue(guide.isFinishing());
        assertTrue(main.findViewById(R.id.home_view_pager).isShown());

        // This is the second launch, and without the guide in between it must open MainActivity
        // directly.
        assertTrue(launch() instanceof MainActivity);
    }
}
