/*
 * Hosts ComposeThreadFragment in one of two modes chosen by the intent: writing a new thread in
 * forum fid, with optional type choices, or replying to post pid of thread tid. The static start
 * methods pack the extras, and onCreate reads them back on a fresh launch to build the matching
 * fragment. Reply mode is started for a result, and onActivityResult passes results on to the
 * fragment.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

import java.util.LinkedHashMap;

public class ComposeThreadActivity extends BaseFragmentActivity {

    private static final String FID = "com.duowan.bbs.FID";
    private static final String PID = "com.duowan.bbs.PID";
    private static final String TID = "com.duowan.bbs.TID";
    private static final String TYPE_ID = "com.duowan.bbs.TYPE_ID";
    private static final String TYPES_KEYS = "com.duowan.bbs.TYPES_KEYS";
    private static final String TYPES_VALUES = "com.duowan.bbs.TYPES_VALUES";
    private static final String TYPE_ID_REQUIRED = "com.duowan.bbs.TYPE_ID_REQUIRED";
    /**
     * Request code used when reply mode is started for a result.
     */
    public static final int REQUEST_CODE = 1003;

    private ComposeThreadFragment composeThreadFragment;


    public static void start(Context context, int fid, int typeId, LinkedHashMap<String, String> types, boolean isTypeIdRequired) {
        Intent i = new Intent(context, ComposeThreadActivity.class);
        i.putExtra(FID, fid);
        i.putExtra(TYPE_ID, typeId);
        if (types != null) {
            // The map is split into parallel key and value arrays taken from the same
            // LinkedHashMap in insertion order, so index i of each array forms one pair.
            i.putExtra(TYPES_KEYS, types.keySet().toArray(new String[0]));
            i.putExtra(TYPES_VALUES, types.values().toArray(new String[0]));
        }
        i.putExtra(TYPE_ID_REQUIRED, isTypeIdRequired);

        context.startActivity(i);
    }

    /**
     * Reply mode: context must be an Activity because the result is expected back; the cast fails
     * otherwise.
     */
    public static void start(Context context, int tid, int pid) {
        Intent i = new Intent(context, ComposeThreadActivity.class);
        i.putExtra(TID, tid);
        i.putExtra(PID, pid);

        ((Activity)context).startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_thread);

        // After a restore, the fragment manager brings the fragment back, so it is looked up here
        // rather than added a second time.
        if (savedInstanceState != null) {
            composeThreadFragment = (ComposeThreadFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            int fid = getIntent().getIntExtra(FID, 0);
            // A non-zero fid selects new-thread mode; otherwise both tid and pid must be non-zero.
            // If neither holds, no fragment is added and composeThreadFragment stays null.
            if (fid != 0) {
                int typeId = getIntent().getIntExtra(TYPE_ID, 0);
                String[] typesKeys = getIntent().getStringArrayExtra(TYPES_KEYS);
                String[] typesValues = getIntent().getStringArrayExtra(TYPES_VALUES);
                boolean isTypeIdRequired = getIntent().getBooleanExtra(TYPE_ID_REQUIRED, false);
                composeThreadFragment = ComposeThreadFragment.newInstance(fid, typeId, typesKeys, typesValues, isTypeIdRequired);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeThreadFragment).commit();
            } else {
                int tid = getIntent().getIntExtra(TID, 0);
                int pid = getIntent().getIntExtra(PID, 0);
                if (tid != 0 && pid != 0) {
                    composeThreadFragment = ComposeThreadFragment.newInstance(tid, pid);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeThreadFragment).commit();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the fragment directly; super is called only when no fragment
        // exists.
        if (composeThreadFragment != null) {
            composeThreadFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
