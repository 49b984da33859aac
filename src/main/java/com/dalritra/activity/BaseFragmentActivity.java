package com.dalritra.activity;

/**
 * Base of the game-box screens: the forum's base, which reports pause and resume to the usage
 * counters.
 */
public class BaseFragmentActivity extends com.duowan.bbs.activity.BaseFragmentActivity {
}
