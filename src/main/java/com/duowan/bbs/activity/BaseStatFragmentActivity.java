package com.duowan.bbs.activity;

/**
 * Base of the screens that report their sessions to the analytics services, which
 * BaseFragmentActivity does.
 */
public class BaseStatFragmentActivity extends BaseFragmentActivity {
}
