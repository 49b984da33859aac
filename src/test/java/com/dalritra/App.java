package com.dalritra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.dalritra.activity.MainActivity;
import com.dalritra.stubs.ForumServer;
import com.dalritra.stubs.VideoServer;
import com.dalritra.stubs.WotServer;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the stand-ins, waiting for the app, starting screens, logging in. */
public final class App {
    private App() {
    }

    /**
     * Puts every stand-in server back to its data file's state (and starts the proxy), logs out
     * a user an earlier test of the class left logged in (the forum would end that stale session
     * halfway through the test), then gives the app a new event bus, so that screens an earlier
     * test left open hear nothing more.
     */
    public static void standIns() throws Exception {
        if (LoginStatus.getLoginUser().isLogin()) {
            LoginController.getInstance().logout();
            settle();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ForumServer.reset();
        WotServer.reset();
        VideoServer.reset();
    }

    /** Runs the main looper (with its clock) until {@code done} holds; the stand-ins answer meanwhile. */
    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for answers that should not come or that nothing signals. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that {@code from} last started, as the system would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, intent != null);
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** {@code screen} built again from the state it saves, as on rotation. */
    public static Activity recreated(Activity screen) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        return Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get();
    }

    /** The main screen, as a later start (after the guide) opens it. */
    public static MainActivity main() throws InterruptedException {
        AppPreferencesHelper.saveBooleanPreferenceByKey(AppPreferencesHelper.IS_FIRST_START_APP, false);
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        settle();
        return main;
    }

    /** Logs in through the login screen with an account of the sign-in stand-in's data file. */
    public static void login(String account, String password) throws InterruptedException {
        LoginActivity login = start(LoginActivity.class, LoginActivity.getLoginIntent(RuntimeEnvironment.getApplication()));
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        until("login of " + account, () -> LoginStatus.getLoginUser().isLogin());
        settle();
    }
}
