/*
 * Block-list screen: it hosts BlacklistFragment, whose adapter supplies the rows and whose load
 * reports a finished page without any request.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.BlacklistAdapter;

/**
 * The block list.
 */
public class BlackistActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlackistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        // The back icon acts like the system back key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Added only on a fresh start, so recreation does not stack a second copy on the one
            // that is restored.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new BlacklistFragment()).commit();
        }
    }

    /**
     * BlacklistAdapter holds its rows itself, so there is nothing to fetch: a load only shows them.
     */
    public static class BlacklistFragment extends BaseRecyclerViewFragment {

        @Override
        public BaseRecyclerViewAdapter getAdapter() {
            // A new adapter is built on the hosting activity each time this is called.
            return new BlacklistAdapter(getActivity());
        }

        @Override
        public void loadData(int pageIndex, boolean readCache) {
            // pageIndex and readCache are ignored: every load reports the same fixed arguments
            // with no data and TYPE_PAGE.
            onDataLoaded(true, false, 0, null, TYPE_PAGE);
        }
    }
}
