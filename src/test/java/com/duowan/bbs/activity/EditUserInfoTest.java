/*
 * Tests profile editing: changing the signature and avatar from the edit screen, and changing the
 * avatar from the own page's avatar. The `pick` helper stands in for the picture picker: it writes
 * a tiny PNG and answers the picker intent the screen just started. Success is judged on the
 * screens and on the forum side. `avatarOnTheForum` fetches the served avatar, and its bytes must
 * equal the picked PNG.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.Views.open;
import static com.duowan.bbs.activity.Views.ownPage;
import static com.duowan.bbs.activity.Views.popup;
import static com.duowan.bbs.activity.Views.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalritra.App;
import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.common.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Editing one's profile: the signature and the avatar, on the edit screen and from the own page's
 * avatar (the gender is only chosen when an account is activated).
 */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts prepared and logged in as alice.
        App.standIns();
        App.login("alice", "alice-pw");
    }

    /** Picks a new 7x5 picture in the picker {@code screen} opened; returns the picture's bytes. */
    private static byte[] pick(Activity screen) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 7x5 RGB image as PNG in memory, so the test knows the exact bytes it
        // hands over.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        File picked = new File(screen.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png.toByteArray());
        // Answers the last activity `screen` started, so `screen` must have just opened the
        // picker. The single picked file goes under `selected_pic`.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selected_pic", new ArrayList<>(Collections.singletonList(new ImageItem(picked.getPath(), false)))));
        return png.toByteArray();
    }

    private static byte[] avatarOnTheForum() throws Exception {
        // Reads whatever is currently served at the big avatar URL for uid 101.
        try (InputStream avatar = new URL(StringUtils.getAvatarUrl(101, "big")).openStream()) {
            return avatar.readAllBytes();
        }
    }

    @Test
    public void savesSignatureAndUploadsAvatar() throws Exception {
        Activity page = ownPage();
        Activity edit = open(page, R.id.btn_edit);
        ((EditText) edit.findViewById(R.id.et_signture)).setText("周末有空");
        edit.findViewById(R.id.fl_avatar).performClick();
        byte[] png = pick(edit);
        edit.findViewById(R.id.tv_save).performClick();
        // The edit screen finishes once the save went through.
        App.until("saved", edit::isFinishing);
        shows(page, "周末有空");

        // Opens the user centre with uid 0 as a second place where the new signature must appear.
        shows(App.start(UserCenterActivity.class, new Intent(page, UserCenterActivity.class).putExtra(UserCenterActivity.UID, 0)), "周末有空");
        // The served avatar must be the exact PNG picked, not a re-encoded copy.
        assertArrayEquals(png, avatarOnTheForum());
    }

    @Test
    public void ownPageAvatarUploadsAPickedPicture() throws Exception {
        Activity page = ownPage();
        page.findViewById(R.id.fl_avatar).performClick();
        // The own page asks for confirmation in a popup before it opens the picker.
        popup(R.id.tv_confirm);
        byte[] png = pick(page);
        // The upload runs in the background, so the test polls the served avatar until it matches.
        App.until("uploaded", () -> {
            try {
                return Arrays.equals(png, avatarOnTheForum());
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed fetch is rethrown as an
                // assertion failure.
                throw new AssertionError(e);
            }
        });
    }
}
