/*
 * Opens a post's picture in the gallery viewer from a thread and saves it. The test checks both
 * the toast naming the folder and the single saved file in the public pictures folder.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumHomeTest.bbs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dalritra.App;
import com.duowan.bbs.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /** A post's picture opens in the viewer, which saves it to the pictures folder. */
    @Test
    public void viewAndSave() throws Exception {
        Activity thread = ThreadTest.open(bbs("alice"), "新手上路的十条建议");
        // Taps the first link in the thread ending in ".png", which opens the viewer.
        ThreadTest.link(thread, ".png");
        Activity gallery = App.next(thread);
        assertTrue(gallery instanceof ImageGalleryActivity);
        // Marks external storage as mounted so the viewer can write to the public pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gallery.findViewById(R.id.image_gallery_save).performClick();
        App.until("saved", () -> ShadowToast.getLatestToast() != null);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "duowanbbs");
        assertEquals("图片已保存到" + folder.getAbsolutePath(), Screen.toast());
        File[] saved = folder.listFiles();
        // Exactly one file is saved, a non-empty ".jpg", even though the picture came from a
        // ".png" link.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }
}
