/*
 * Plays a video in FullscreenPlayerActivity after a sdkplay link is handled by the home screen's
 * video web page, with ShadowMediaPlayer in place of real media. setUp registers three definitions
 * of one video as playable and captures each created MediaPlayer in media, so tests can check its
 * state. open builds the player by hand from the intent the main screen started. Each test then
 * waits for playback with playing, drives the player's controls, and checks both the views and the
 * media.
 */
package com.duowan.vhuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.activity.MainActivity;
import com.dalritra.activity.WebViewFragment;
import com.dalritra.api.WotApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A page's sdkplay link plays the video in the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Every source is this prefix, then the path, then .mp4; playable and playing build the same
     * string, so their data sources match.
     */
    private static final String MEDIA = "http://vod.example/";
    /**
     * Set by the create listener to the most recently created player, so after a definition switch
     * it holds the new one.
     */
    private MediaPlayer media;
    private FullscreenPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        App.standIns();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = mp);
        // The three definition paths of video 3301001; the player starts on 350, as
        // lowestDefinitionStarts checks.
        for (String d : new String[]{"350", "1000", "yuanhua"}) {
            playable("3301001/" + d);
        }
    }

    private static void playable(String file) {
        // Registers the source with a 185000 ms duration and no preparation delay, so it becomes
        // playable at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + file + ".mp4"), new ShadowMediaPlayer.MediaInfo(185000, 0));
    }

    /** Taps the sdkplay link of a video on the home screen's video page and opens the player. */
    private void open(String vid) throws Exception {
        MainActivity main = App.main();
        WebView page = videoPage(main.getSupportFragmentManager());
        // Calling the page's WebViewClient directly stands in for the tap on the link; the client
        // reacts by starting the player, whose intent is read below.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.v.huya.com/sdkplay/" + vid);
        // As on a device the player's window is up before the video API answers.
        player = Robolectric.buildActivity(FullscreenPlayerActivity.class, shadowOf(main).getNextStartedActivity())
                .create().visible().start().resume().get();
    }

    /**
     * Searches fragments depth first for the WebViewFragment whose URL argument is the video page,
     * going into a fragment's children only if it is added. Returns null if no such fragment is
     * found.
     */
    private static WebView videoPage(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof WebViewFragment && WotApi.VIDEO_URL.equals(f.getArguments().getString(WebViewFragment.URL_EXTRA))) {
                return (WebView) f.getView().findViewById(com.duowan.bbs.R.id.web_view);
            }
            WebView page = f.isAdded() ? videoPage(f.getChildFragmentManager()) : null;
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * Unchecked cast to whatever view type the caller assigns the result to.
     */
    private <T extends View> T view(int id) {
        return (T) player.findViewById(id);
    }

    private void playing(String file) throws InterruptedException {
        // Waits until the newest media player is playing the given file. Comparing data sources
        // tells the definitions apart, because media is replaced on a switch; settling afterwards
        // lets the views catch up.
        App.until(file + " playing", () -> media != null && media.isPlaying()
                && shadowOf(media).getDataSource().equals(DataSource.toDataSource(MEDIA + file + ".mp4")));
        App.settle();
    }

    @Test
    public void lowestDefinitionStarts() throws Exception {
        open("3301001");
        playing("3301001/350");
        assertEquals("流畅", ((TextView) view(R.id.tv_rate)).getText().toString());
        assertTrue(view(R.id.btn_play).isSelected());
        // The progress bar sits beside the error tip in the same parent and is gone once playback
        // starts.
        assertEquals(View.GONE, ((View) view(R.id.tv_error_tip).getParent()).findViewById(R.id.progress_bar).getVisibility());
        // 185000 ms is 3 min 5 s, so the duration label reads /03:05.
        assertEquals("/03:05", ((TextView) view(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void playAndPause() throws Exception {
        open("3301001");
        playing("3301001/350");
        view(R.id.btn_play).performClick();
        App.settle();
        assertFalse(media.isPlaying());
        assertFalse(view(R.id.btn_play).isSelected());
        view(R.id.btn_play).performClick();
        App.settle();
        assertTrue(media.isPlaying());
        assertTrue(view(R.id.btn_play).isSelected());
    }

    @Test
    public void seeking() throws Exception {
        open("3301001");
        playing("3301001/350");
        SeekBar seekbar = view(R.id.seekbar);
        // Calls the listener as a user drag to 120000 ms would, with fromUser set.
        shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 120000, true);
        App.settle();
        assertTrue(media.getCurrentPosition() >= 120000);
        // 120000 ms is 2:00, so the label starts with 02:0 for any position from 2:00 to 2:09.
        assertTrue(((TextView) view(R.id.tv_play_time)).getText().toString().startsWith("02:0"));
    }

    @Test
    public void definitionPopup() throws Exception {
        open("3301001");
        playing("3301001/350");
        // Moving to 60 s before the switch lets the test check that the new definition resumes at
        // or after that point.
        shadowOf(media).setCurrentPosition(60000);
        App.settle();
        view(R.id.tv_rate).performClick();
        PopupWindow popup = shadowOf(player.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RadioGroup rates = (RadioGroup) popup.getContentView().findViewById(R.id.rg_rate);
        assertEquals(3, rates.getChildCount());
        assertEquals("高清", ((RadioButton) rates.getChildAt(1)).getText().toString());
        ((RadioButton) rates.getChildAt(2)).performClick();
        playing("3301001/yuanhua");
        assertEquals("原画", ((TextView) view(R.id.tv_rate)).getText().toString());
        assertTrue(media.getCurrentPosition() >= 60000);
    }

    @Test
    public void fullScreenToggle() throws Exception {
        open("3301001");
        playing("3301001/350");
        view(R.id.btn_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // Checks the fullscreen bit in the window flags; toggling again clears it and returns to
        // portrait.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        view(R.id.btn_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
    }

    @Test
    public void failingUrlShowsRetryMessageAndTapRetries() throws Exception {
        // No source is registered yet for 3301002, so playback fails and the retry tip appears.
        open("3301002");
        TextView tip = view(R.id.tv_error_tip);
        App.until("retry message", () -> tip.getVisibility() == View.VISIBLE);
        // The source is registered only now, so the retry succeeds where the first try could not.
        playable("3301002/350");
        tip.performClick();
        playing("3301002/350");
        assertEquals(View.GONE, tip.getVisibility());
    }
}
