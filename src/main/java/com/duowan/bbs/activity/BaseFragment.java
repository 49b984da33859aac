package com.duowan.bbs.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the forum's fragments.
 */
public class BaseFragment extends Fragment {
}
