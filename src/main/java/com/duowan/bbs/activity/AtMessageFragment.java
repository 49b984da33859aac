/*
 * Fragment that fills the base recycler-view fragment's list through an AtMessageAdapter built on
 * the host activity; newInstance attaches an empty argument bundle before returning the fragment.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;

import com.duowan.bbs.adapter.AtMessageAdapter;

public class AtMessageFragment extends BaseRecyclerViewFragment {


    public static AtMessageFragment newInstance() {
        Bundle args = new Bundle();
        AtMessageFragment fragment = new AtMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {

    }

    @Override
    public AtMessageAdapter getAdapter() {
        return new AtMessageAdapter(getActivity());
    }
}
