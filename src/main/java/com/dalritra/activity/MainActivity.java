/*
 * Hosts the app's main screen, a bottom bar of four tabs whose fragments share one container.
 * onCreate wires the tab views, restores the current tab and any fragments the FragmentManager
 * re-created, then calls switchTab. Every way of changing what is shown goes through switchTab and
 * the shared index field: tab clicks, goHomeView, goSquare, login changes, followed-forum changes
 * and EventBus events. A double back press within three seconds leaves the screen, and
 * setTabVisible slides the tab bar by changing its bottom margin.
 */
package com.dalritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.dalritra.R;
import com.dalritra.HostJsScope;
import com.dalritra.WotApplication;
import com.duowan.bbs.activity.AttentionFragment;
import com.duowan.bbs.activity.RecommendForumFragment;
import com.duowan.bbs.activity.SquareFragment;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.event.LoginEvent;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.duowan.bbs.util.NetworkUtil;
import com.duowan.bbs.util.PushUtils;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Main screen with four tabs: home, bbs, discovery and user. Each tab's fragment is created the
 * first time it is selected and afterwards only shown or hidden, so it keeps its state.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String INDEX_KEY = "com.duowan.bbs.INDEX";
    private static final String HAS_FORUMS = "com.duowan.bbs.FORUM";
    /**
     * onCreate looks restored fragments up by these tags, so switchTab shows them again instead of
     * adding a second copy under the same tag.
     */
    private static final String HOME_FRAGMENT_TAG = "homeFragment";
    private static final String ATTENTION_FRAGMENT_TAG = "attentionFragment";
    private static final String RECOMMEND_FORUM_FRAGMENT_TAG = "recommendForumFragment";
    private static final String SQUARE_FRAGMENT_TAG = "squareFragment";
    private static final String DISCOVERY_FRAGMENT_TAG = "discoveryFragment";
    private static final String USER_FRAGMENT_TAG = "userFragment";

    /**
     * In milliseconds; a second back press inside this window finishes the activity.
     */
    private static final long BACK_PRESS_INTERVAL = 3000;

    /**
     * The position in this array is the tab index used everywhere: 0 home, 1 bbs, 2 discovery,
     * 3 user. switchTab, the saved index, goHomeView, goSquare and the analytics event all depend
     * on this order.
     */
    private static final int[] TAB_IDS = {
            R.id.main_tab_home,
            R.id.main_tab_bbs,
            R.id.main_tab_discovery,
            R.id.main_tab_user
    };

    /**
     * Parent of the tab buttons; setTabVisible casts its layout params to FrameLayout.LayoutParams
     * and moves its bottom margin.
     */
    private View tabContainer;
    private View home;
    private View bbs;
    private View discovery;
    private View user;
    /**
     * Its visibility always mirrors WotApplication.hotTxtVisibility, set in onCreate and again on
     * each WZKEvent.
     */
    public TextView hotTxt;
    private HomeFragment homeFragment;
    private AttentionFragment attentionFragment;
    private RecommendForumFragment recommendForumFragment;
    private SquareFragment squareFragment;
    private DiscoveryFragment discoveryFragment;
    private UserFragment userFragment;
    /**
     * Chooses which bbs fragment a logged-in user sees: true for the attention page, false for the
     * recommend-forum page.
     */
    private boolean hasFollowedForums;

    private boolean tabVisible = true;
    /**
     * Position in TAB_IDS of the tab now shown, kept across recreation.
     */
    private int index;
    private long lastBackPressedTime;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.update(this);
        PushManager.startWork(getApplicationContext(), 0, PushUtils
                .getMetaValue(MainActivity.this, "api_key"));
        // Registered before the first switchTab; events arrive in the onEventMainThread methods
        // until onDestroy unregisters.
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_main);
        home = findViewById(R.id.main_tab_home);
        home.setOnClickListener(this);
        tabContainer = (View) home.getParent();
        bbs = findViewById(R.id.main_tab_bbs);
        bbs.setOnClickListener(this);
        discovery = findViewById(R.id.main_tab_discovery);
        discovery.setOnClickListener(this);
        hotTxt = (TextView) findViewById(R.id.hot_txt);
        hotTxt.setVisibility(WotApplication.hotTxtVisibility);
        user = findViewById(R.id.main_tab_user);
        user.setOnClickListener(this);

        // After recreation the FragmentManager has already re-added the fragments, so the fields
        // are filled by tag; a tag with no fragment leaves its field null and switchTab creates
        // that fragment when it is next needed.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(INDEX_KEY);
            hasFollowedForums = savedInstanceState.getBoolean(HAS_FORUMS);
            homeFragment = (HomeFragment) getSupportFragmentManager()
                    .findFragmentByTag(HOME_FRAGMENT_TAG);
            attentionFragment = (AttentionFragment) getSupportFragmentManager()
                    .findFragmentByTag(ATTENTION_FRAGMENT_TAG);
            recommendForumFragment = (RecommendForumFragment) getSupportFragmentManager()
                    .findFragmentByTag(RECOMMEND_FORUM_FRAGMENT_TAG);
            squareFragment = (SquareFragment) getSupportFragmentManager()
                    .findFragmentByTag(SQUARE_FRAGMENT_TAG);
            discoveryFragment = (DiscoveryFragment) getSupportFragmentManager()
                    .findFragmentByTag(DISCOVERY_FRAGMENT_TAG);
            userFragment = (UserFragment) getSupportFragmentManager()
                    .findFragmentByTag(USER_FRAGMENT_TAG);
        } else {
            // Fresh start: everyone opens the home tab.
            index = 0;
            hasFollowedForums = true;
        }
        if (!NetworkUtil.isOnline()) {
            AppToast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
        // 检查登录信息是否过期
        ApiClient2.validateLogin();
        //初始化tab
        switchTab(index);
    }

    public void onEventMainThread(LoginEvent event) {
        if (!event.isSuccess()) {

        }
    }

    /**
     * A shown bbs tab chooses again between the square and the user's forums.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        if (index == 1) {
            switchTab(index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INDEX_KEY, index);
        outState.putBoolean(HAS_FORUMS, hasFollowedForums);
    }

    /**
     * The app's main screen has no tip view of its own; the attention page shows its tips itself.
     */
    public void showTipView() {
    }

    /**
     * A change matters only while the bbs tab is current. Re-switching then swaps between the
     * attention and recommend-forum fragments.
     */
    public void hasFollowedForums(boolean hasFollowedForums) {
        if (this.hasFollowedForums != hasFollowedForums) {
            this.hasFollowedForums = hasFollowedForums;
            if (index == 1) {
                switchTab(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Maps the clicked view to its tab position by a linear search; an id not in TAB_IDS does
        // nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                switchTab(i);
                final int index = i;
                // The final copy lets the anonymous HashMap capture the position; a click on the
                // discovery tab records "2".
                MobclickAgent.onEvent(MainActivity.this, "首页_tab", new HashMap<String, String>() {{
                    put("index", String.valueOf(index));
                }});
                break;
            }
        }
    }

    /**
     * The bbs tab shows the square to a guest.
     */
    public void goSquare() {
        switchTab(1);
    }

    public void goHomeView() {
        switchTab(0);
    }

    /**
     * Builds a single transaction for all tabs. For a logged-in user the bbs slot holds either
     * AttentionFragment or RecommendForumFragment, depending on hasFollowedForums; the other one
     * is removed, not hidden. For a guest it holds SquareFragment.
     */
    private void switchTab(int index) {
        // index must lie in 0..3, or the array lookup throws before anything is changed.
        int id = TAB_IDS[index];
        this.index = index;
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        boolean selected;

        // Each block below decides for itself whether its fragment is shown or hidden, so exactly
        // one fragment is visible after the commit.
        selected = id == R.id.main_tab_home;
        home.setSelected(selected);
        if (selected) {
            if (homeFragment != null) {
                show(trans, homeFragment);
            } else {
                homeFragment = new HomeFragment();
                trans.add(R.id.main_container, homeFragment, HOME_FRAGMENT_TAG);
            }
        } else {
            hide(trans, homeFragment);
        }

        // The bbs button is highlighted whatever the login state; only the fragment chosen depends
        // on it.
        bbs.setSelected(id == R.id.main_tab_bbs);
        // Example: a logged-in user with hasFollowedForums false removes any attention fragment,
        // shows or adds the recommend-forum fragment, and the guest block below hides the square.
        selected = id == R.id.main_tab_bbs && LoginStatus.getLoginUser().isLogin();
        if (selected) {
            if (hasFollowedForums) {
                if (recommendForumFragment != null) {
                    // Removing drops the old fragment entirely, so a later change of
                    // hasFollowedForums builds a fresh instance through newInstance.
                    trans.remove(recommendForumFragment);
                    recommendForumFragment = null;
                }
                if (attentionFragment != null) {
                    show(trans, attentionFragment);
                } else {
                    attentionFragment = AttentionFragment.newInstance();
                    trans.add(R.id.main_container, attentionFragment, ATTENTION_FRAGMENT_TAG);
                }
            } else {
                if (attentionFragment != null) {
                    trans.remove(attentionFragment);
                    attentionFragment = null;
                }
                if (recommendForumFragment != null) {
                    show(trans, recommendForumFragment);
                } else {
                    recommendForumFragment = RecommendForumFragment.newInstance();
                    trans.add(R.id.main_container, recommendForumFragment, RECOMMEND_FORUM_FRAGMENT_TAG);
                }
            }
        } else {
            hide(trans, attentionFragment);
            hide(trans, recommendForumFragment);
        }

        // The guest half of the bbs tab; login state is read again here, so the two blocks always
        // agree for one call.
        selected = id == R.id.main_tab_bbs && !LoginStatus.getLoginUser().isLogin();
        if (selected) {
            if (squareFragment != null) {
                show(trans, squareFragment);
            } else {
                squareFragment = SquareFragment.newInstance();
                trans.add(R.id.main_container, squareFragment, SQUARE_FRAGMENT_TAG);
            }
        } else {
            hide(trans, squareFragment);
        }

        selected = id == R.id.main_tab_discovery;
        discovery.setSelected(selected);
        if (selected) {
            if (discoveryFragment != null) {
                show(trans, discoveryFragment);
            } else {
                discoveryFragment = new DiscoveryFragment();
                trans.add(R.id.main_container, discoveryFragment, DISCOVERY_FRAGMENT_TAG);
            }
        } else {
            hide(trans, discoveryFragment);
        }

        selected = id == R.id.main_tab_user;
        user.setSelected(selected);
        if (selected) {
            if (userFragment != null) {
                show(trans, userFragment);
            } else {
                userFragment = new UserFragment();
                trans.add(R.id.main_container, userFragment, USER_FRAGMENT_TAG);
            }
        } else {
            hide(trans, userFragment);
        }

        // Commits only when something changed. Allowing state loss keeps a switch from an event
        // (hasFollowedForums) from throwing after state was saved.
        if (!trans.isEmpty()) {
            trans.commitAllowingStateLoss();
        }
    }

    private void show(FragmentTransaction trans, Fragment fragment) {
        // Showing only hidden fragments keeps the transaction empty when nothing changes; callers
        // pass a fragment only after checking it for null.
        if (fragment.isHidden()) {
            trans.show(fragment);
        }
    }

    private void hide(FragmentTransaction trans, Fragment fragment) {
        // A null fragment was never created and needs no hiding.
        if (fragment != null && !fragment.isHidden()) {
            trans.hide(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms records the time and shows the tip; one at 12500 ms is 2500
        // ms later, under 3000, and finishes; one at 14000 ms instead shows the tip again and
        // restarts the window.
        long now = System.currentTimeMillis();
        if (now - lastBackPressedTime < BACK_PRESS_INTERVAL) {
            super.onBackPressed();
        } else {
            lastBackPressedTime = now;
            Toast.makeText(this, R.string.main_back_tips, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isTabVisible() {
        return tabVisible;
    }

    /**
     * Does nothing when the bar is already in the requested state.
     */
    public void setTabVisible(boolean visible, boolean animation) {
        if (visible != tabVisible) {
            tabVisible = visible;

            // Example: with a height of 150 px, showing moves the bottom margin from -150 to 0 and
            // hiding moves it from 0 to -150.
            int height = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            final float y = visible ? -height : 0;
            final float dy = visible ? height : -height;
            if (animation) {
                // Changes the real layout params on each frame rather than applying a transform,
                // so the bar's layout position moves over the 300 ms.
                Animation anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                        lp.bottomMargin = (int) (y + dy * interpolatedTime);
                        tabContainer.setLayoutParams(lp);
                    }
                };
                anim.setDuration(300);
                tabContainer.startAnimation(anim);
            } else {
                // Without animation the margin jumps straight to the end value y + dy.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                lp.bottomMargin = (int) (y + dy);
                tabContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * Keeps both the activity's hot label and the discovery fragment's one in step with the
     * application-wide visibility.
     */
    public void onEventMainThread(WotApplication.WZKEvent event) {
        hotTxt.setVisibility(WotApplication.hotTxtVisibility);
        if (discoveryFragment != null && discoveryFragment.hotTxt != null) {
            discoveryFragment.hotTxt.setVisibility(WotApplication.hotTxtVisibility);
        }
    }

    /**
     * Switches straight to the bbs tab.
     */
    public void onEventMainThread(HostJsScope.MZIDEvent event) {
        switchTab(1);
    }
}
