/*
 * Hosts SelectPicGalleryFragment to browse one album full screen and change the selection.
 * startForResult packs the album's images, the current selection and the starting index into
 * intent extras, which onCreate passes on as the fragment's arguments. The result returns to the
 * launching fragment under REQUEST_CODE.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

public class SelectPicGalleryActivity extends BaseFragmentActivity {
    public static final int REQUEST_CODE = 1003;
    private SelectPicGalleryFragment selectPicGalleryFragment;

    /**
     * Started through the fragment, so the result is delivered to that fragment's
     * onActivityResult; null lists are left out of the bundle.
     */
    public static void startForResult(Fragment fragment, ArrayList<ImageItem> albumItemList, ArrayList<ImageItem> selectedPicList, int position) {
        Intent intent = new Intent(fragment.getActivity(), SelectPicGalleryActivity.class);
        Bundle bundle = new Bundle();
        if (albumItemList != null) {
            bundle.putSerializable("album_pic", albumItemList);
        }
        if (selectedPicList != null) {
            bundle.putSerializable("selected_pic", selectedPicList);
        }
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic_gallery);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up rather than added a second time.
        if (savedInstanceState != null) {
            selectPicGalleryFragment = (SelectPicGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            selectPicGalleryFragment = SelectPicGalleryFragment.newInstance();
            if (getIntent() != null && getIntent().getExtras() != null) {
                selectPicGalleryFragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, selectPicGalleryFragment).commit();
        }


    }

    @Override
    public void onBackPressed() {
        // Back makes the fragment report RESULT_CANCELED before the activity closes;
        // SelectPicFragment reads that cancel's "selected_pic" extra to sync its selection.
        selectPicGalleryFragment.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
