/*
 * Hosts SelectPicFragment for choosing pictures and is opened for a result with REQUEST_CODE. When
 * an Activity starts it with a list of already chosen pictures, that list travels in the intent
 * under "selected_pic" and becomes the fragment's arguments.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

public class SelectPicActivity extends BaseFragmentActivity {
    public static final int REQUEST_CODE = 1001;

    public static void startForResult(Context context, ArrayList<ImageItem> selectedPicList) {
        Intent intent = new Intent(context, SelectPicActivity.class);
        // A null list adds no extras, so the fragment gets no arguments.
        if (selectedPicList != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_pic", selectedPicList);
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Started from a fragment, the result goes to that fragment's onActivityResult, and no
     * pictures are passed in as already chosen.
     */
    public static void startForResult(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SelectPicActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    private SelectPicFragment selectPicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        // On recreation the restored fragment is looked up instead of a new one being added.
        if (savedInstanceState != null) {
            selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        } else {
            selectPicFragment = SelectPicFragment.newInstance();
            // The whole extras bundle is passed on as the fragment's arguments.
            if (getIntent() != null && getIntent().getExtras() != null) {
                selectPicFragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, selectPicFragment).commit();
        }
    }
}
