/*
 * Robolectric tests for the picture picker, run against a content provider that serves three fixed
 * paths under the MediaStore authority. The picker helper opens the picker from the compose
 * screen's picture panel. The first test checks the album popup and its counts, picks one picture
 * in the grid and one in the gallery preview marked as original, then passes each result back by
 * hand from gallery to picker to compose. The second test checks that the camera tile and the
 * single-pick crop hand their work to system intents, and that their EXTRA_OUTPUT paths come back
 * as the picked picture.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalritra.App;
import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectPicTest {

    /** The device's pictures, newest first, as MediaStore lists them. */
    static final class Media extends ContentProvider {
        /**
         * The list is static and shared by every query and every test, and its order is newest
         * first: index 0 is c2, index 2 is c1.
         */
        static final ArrayList<String> PATHS = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * The uri, projection, selection and sort order are all ignored, so every query returns
         * all paths in list order. Any grouping into albums therefore does not come from this
         * provider.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // DATA, the file path, is the only column a row carries.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        App.standIns();
        // Clearing first keeps the static list from building up across tests that run in one JVM.
        Media.PATHS.clear();
        Media.PATHS.add(Screen.picture("DCIM/Camera/c2.png"));
        Media.PATHS.add(Screen.picture("Pictures/Screenshots/s1.png"));
        Media.PATHS.add(Screen.picture("DCIM/Camera/c1.png"));
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore image queries to
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    static View tile(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.pic_recycler_view);
        // findViewHolderForAdapterPosition returns only rows that have been laid out, so callers
        // settle the picker first. Position 0 is the camera tile, which makes position 1 the
        // newest path.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The compose screen's picture button opens the picker on the thread's pictures so far. */
    static Activity picker(Activity compose) throws Exception {
        compose.findViewById(R.id.fl_pic).performClick();
        // The panel has to be shown before its add button can be clicked.
        App.settle();
        compose.findViewById(R.id.iv_add_pic).performClick();
        Activity picker = App.next(compose);
        App.settle();
        return picker;
    }

    static ArrayList<ImageItem> picked(Activity picker) {
        return (ArrayList<ImageItem>) shadowOf(picker).getResultIntent().getSerializableExtra("selected_pic");
    }

    @Test
    public void albumsCountAndOriginalPictureGoBackToTheThread() throws Exception {
        App.login("alice", "alice-pw");
        Activity compose = ComposeThreadTest.compose(2);
        Activity picker = picker(compose);
        // The intent compose started for a result is kept here so the picker's result can be
        // delivered to compose at the end.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals("[取消][所有图片][拍照][完成(0/10)]", Screen.shown(picker));
        picker.findViewById(R.id.tv_title).performClick();
        App.settle();
        // The counts follow from the three paths: all 3, Camera 2 (c2 and c1), Screenshots 1.
        assertEquals("[所有图片][3][Camera][2][Screenshots][1]", Screen.shown(Screen.popup()));
        Screen.tap(Screen.popup(), "Camera");
        App.settle();
        // Position 0 is the camera tile and 1 is c2, so tile 2 is c1. Its select button picks it
        // without opening the preview, and the count goes to 1/10.
        tile(picker, 2).findViewById(R.id.btn_select).performClick();
        assertEquals("[取消][Camera][拍照][完成(1/10)]", Screen.shown(picker));

        // Tapping the tile body opens the preview. Peeking keeps that intent so its result can be
        // delivered back, while App.next still returns the preview.
        tile(picker, 1).performClick();
        Intent look = shadowOf(picker).peekNextStartedActivity();
        Activity gallery = App.next(picker);
        App.settle();
        gallery.findViewById(R.id.btn_select).performClick();
        gallery.findViewById(R.id.btn_origin).performClick();
        assertEquals("[返回][原图][完成(2/10)]", Screen.shown(gallery));
        assertTrue(gallery.findViewById(R.id.btn_origin).isSelected());
        gallery.findViewById(R.id.btn_comfirm).performClick();
        // Results between these activities are not delivered on their own in this test, so the
        // preview's result code and intent are handed to the picker explicitly.
        shadowOf(picker).receiveResult(look, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        App.settle();
        assertTrue(picker.isFinishing());
        ArrayList<ImageItem> picked = picked(picker);
        assertEquals(Media.PATHS.get(2), picked.get(0).path);
        assertEquals(Media.PATHS.get(0), picked.get(1).path);
        // The list keeps the order of picking: c1 from the grid first, then c2 from the preview,
        // and only the preview's pick carries the original flag.
        assertTrue(!picked.get(0).isOriginal && picked.get(1).isOriginal);
        shadowOf(compose).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(Screen.shown(compose).endsWith("[×][×][+][已选2张]"));
    }

    @Test
    public void cameraAndCropAreHandedToTheSystem() throws Exception {
        App.login("alice", "alice-pw");
        Activity picker = picker(ComposeThreadTest.compose(2));
        tile(picker, 0).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With RESULT_OK and no data, the picked path must come from the EXTRA_OUTPUT uri the
        // camera intent carried.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), picked(picker).get(0).path);

        ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
        crops.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cropper);
        // Registering a crop activity and its image filter lets the package manager resolve the
        // crop intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cropper, crops);
        Activity profile = App.start(EditUserInfoActivity.class, new Intent().putExtra("uid", 0).putExtra("signature", ""));
        profile.findViewById(R.id.fl_avatar).performClick();
        Activity single = App.next(profile);
        App.settle();
        // Position 1 follows the camera tile, so it is the newest picture, PATHS.get(0), and that
        // file's uri must be the crop's data.
        tile(single, 1).performClick();
        Intent crop = shadowOf(single).getNextStartedActivity();
        assertEquals(Uri.fromFile(new java.io.File(Media.PATHS.get(0))), crop.getData());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertEquals(200, crop.getIntExtra("outputY", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Again no data comes back, so the picked path has to be the crop intent's EXTRA_OUTPUT.
        shadowOf(single).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(cropped.getPath(), picked(single).get(0).path);
    }
}
