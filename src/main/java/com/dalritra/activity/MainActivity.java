package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.event.LoginEvent;
import com.duowan.bbs.event.MessageCountEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.NetworkUtil;
import com.duowan.bbs.util.PushUtils;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Main screen with four tabs. Each tab's fragment is created the first time it is selected and
 * afterwards only shown or hidden, so it keeps its state.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String INDEX_KEY = "com.duowan.bbs.INDEX";
    private static final String HAS_FORUMS = "com.duowan.bbs.FORUM";
    private static final String ATTENTION_FRAGMENT_TAG = "attentionFragment";
    private static final String RECOMMEND_FORUM_FRAGMENT_TAG = "recommendForumFragment";
    private static final String SQUARE_FRAGMENT_TAG = "squareFragment";
    private static final String MESSAGE_FRAGMENT_TAG = "messageFragment";
    private static final String USER_CENTER_FRAGMENT_TAG = "userCenterFragment";

    private static final int RC_LOGIN = 1;
    private static final long BACK_PRESS_INTERVAL = 3000;

    /**
     * The position in this array is the tab index used everywhere: 0 attention, 1 square, 2
     * message, 3 mine. switchTab, the saved index, indexToSwitchWhenLogin, goSquare, the "message"
     * extra and the analytics event all depend on this order.
     */
    private static final int[] TAB_IDS = {
            R.id.main_tab_attention,
            R.id.main_tab_square,
            R.id.main_tab_message,
            R.id.main_tab_mine
    };

    private View tabContainer;
    private View attention;
    private View square;
    private View message;
    private View mine;
    private TextView messageCount;
    private View tipView;
    private AttentionFragment attentionFragment;
    private RecommendForumFragment recommendForumFragment;
    private SquareFragment squareFragment;
    private UserCenterFragment userCenterFragment;
    private MessageFragment messageFragment;
    private boolean hasFollowedForums;

    /**
     * -1 means no tab is waiting for a login result.
     */
    private int indexToSwitchWhenLogin = -1;

    private boolean tabVisible = true;
    private int index;
    /**
     * Starts at 0, so the first back press is always far outside the interval and only shows the
     * toast.
     */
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
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_main);
        tabContainer = findViewById(R.id.main_tab_container);
        attention = findViewById(R.id.main_tab_attention);
        attention.setOnClickListener(this);
        square = findViewById(R.id.main_tab_square);
        square.setOnClickListener(this);
        message = findViewById(R.id.main_tab_message);
        message.setOnClickListener(this);
        mine = findViewById(R.id.main_tab_mine);
        mine.setOnClickListener(this);
        messageCount = (TextView) findViewById(R.id.tv_message_count);
        messageCount.setVisibility(View.GONE);
        tipView = findViewById(R.id.tip_view);
        tipView.setOnClickListener(this);

        // After recreation the FragmentManager already holds the fragments under their tags.
        // Re-fetching them stops switchTab from adding duplicates.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(INDEX_KEY);
            hasFollowedForums = savedInstanceState.getBoolean(HAS_FORUMS);
            attentionFragment = (AttentionFragment) getSupportFragmentManager()
                    .findFragmentByTag(ATTENTION_FRAGMENT_TAG);
            recommendForumFragment = (RecommendForumFragment) getSupportFragmentManager()
                    .findFragmentByTag(RECOMMEND_FORUM_FRAGMENT_TAG);
            squareFragment = (SquareFragment) getSupportFragmentManager()
                    .findFragmentByTag(SQUARE_FRAGMENT_TAG);
            messageFragment = (MessageFragment) getSupportFragmentManager()
                    .findFragmentByTag(MESSAGE_FRAGMENT_TAG);
            userCenterFragment = (UserCenterFragment) getSupportFragmentManager()
                    .findFragmentByTag(USER_CENTER_FRAGMENT_TAG);
        } else {
            // Fresh start: a logged-in user opens the message tab if the intent carries "message",
            // otherwise attention. A guest opens square, the only tab allowed without login.
            if (LoginStatus.getLoginUser().isLogin()) {
                if (getIntent() != null && getIntent().hasExtra("message")) {
                    index = 2;
                } else {
                    index = 0;
                }
            } else {
                index = 1;
            }
            // Followed forums are assumed until hasFollowedForums(false) reports otherwise.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("message")) {
            this.index = 2;
            switchTab(index);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login switches to the remembered tab. Clearing it keeps a later login
        // from switching again.
        if (requestCode == RC_LOGIN && LoginStatus.getLoginUser().isLogin()) {
            if (indexToSwitchWhenLogin != -1) {
                switchTab(indexToSwitchWhenLogin);
                indexToSwitchWhenLogin = -1;
            }
        }
    }

    public void onEventMainThread(LoginEvent event) {
        if (!event.isSuccess()) {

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

    public void showTipView() {
        // The tip is shown until it has been dismissed once. The flag is saved when the hide
        // animation ends.
        if (!AppPreferencesHelper.loadBooleanPreferenceByKey("tip_main")) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(0);
            tipView.animate()
                    .alpha(1)
                    .setListener(null);


        }
    }

    private void hideTipView() {
        tipView.animate()
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tipView.setVisibility(View.GONE);
                        AppPreferencesHelper.saveBooleanPreferenceByKey("tip_main", true);
                    }
                });

    }

    /**
     * A change matters only while the attention tab is current. Re-switching then swaps between
     * the attention and recommend-forum fragments.
     */
    public void hasFollowedForums(boolean hasFollowedForums) {
        if (this.hasFollowedForums != hasFollowedForums) {
            this.hasFollowedForums = hasFollowedForums;
            if (index == 0) {
                switchTab(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tip_view) {
            hideTipView();
            return;
        }

        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                // Every tab except square needs login. The wanted tab is remembered and the login
                // screen opened; onActivityResult finishes the switch.
                if (id != R.id.main_tab_square && !LoginStatus.getLoginUser().isLogin()) {
                    indexToSwitchWhenLogin = i;
                    Intent intent = LoginController.getLoginIntent(this);
                    startActivityForResult(intent, RC_LOGIN);
                } else {
                    switchTab(i);
                    // A final copy of i is needed for use inside the anonymous map initializer.
                    final int index = i;
                    MobclickAgent.onEvent(MainActivity.this, "首页_tab", new HashMap<String, String>() {{
                        put("index", String.valueOf(index));
                    }});
                }
                break;
            }
        }
    }

    public void goSquare() {
        switchTab(1);
    }

    /**
     * Builds a single transaction for all tabs. The attention slot holds either AttentionFragment
     * or RecommendForumFragment, depending on hasFollowedForums; the other one is removed, not
     * hidden.
     */
    private void switchTab(int index) {
        int id = TAB_IDS[index];
        this.index = index;
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        boolean selected;

        selected = id == R.id.main_tab_attention;
        attention.setSelected(selected);
        if (selected) {
            if (hasFollowedForums) {
                if (recommendForumFragment != null) {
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

        selected = id == R.id.main_tab_square;
        square.setSelected(selected);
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

        selected = id == R.id.main_tab_message;
        message.setSelected(selected);
        if (selected) {
            if (messageFragment != null) {
                show(trans, messageFragment);
                // The message list is reloaded from page 0 only when the badge shows a count above
                // 0.
                if (!TextUtils.isEmpty(messageCount.getText().toString())
                        && Integer.parseInt(messageCount.getText().toString()) > 0) {
                    messageFragment.loadData(0, false);
                }
            } else {
                messageFragment = MessageFragment.newInstance();
                trans.add(R.id.main_container, messageFragment, MESSAGE_FRAGMENT_TAG);
            }
        } else {
            hide(trans, messageFragment);
        }

        selected = id == R.id.main_tab_mine;
        mine.setSelected(selected);
        if (selected) {
            if (userCenterFragment != null) {
                show(trans, userCenterFragment);
            } else {
                userCenterFragment = UserCenterFragment.newInstance();
                trans.add(R.id.main_container, userCenterFragment, USER_CENTER_FRAGMENT_TAG);
            }
        } else {
            hide(trans, userCenterFragment);
        }

        // Commits only when something changed. Allowing state loss keeps a switch from onNewIntent
        // or onActivityResult from throwing after state was saved.
        if (!trans.isEmpty()) {
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * show expects a non-null fragment. hide accepts null because tabs never selected have no
     * fragment yet.
     */
    private void show(FragmentTransaction trans, Fragment fragment) {
        if (fragment.isHidden()) {
            trans.show(fragment);
        }
    }

    private void hide(FragmentTransaction trans, Fragment fragment) {
        if (fragment != null && !fragment.isHidden()) {
            trans.hide(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 3000 ms close the screen; otherwise a hint toast is shown.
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

    public void setTabVisible(boolean visible, boolean animation) {
        // Does nothing when the state is unchanged, so the margin is never shifted twice.
        if (visible != tabVisible) {
            tabVisible = visible;

            int height = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            // Animates bottomMargin. With a height of 48, showing goes from -48 to 0 and hiding
            // goes from 0 to -48.
            final float y = visible ? -height : 0;
            final float dy = visible ? height : -height;
            if (animation) {
                Animation anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                        // Linear step from y toward y + dy.
                        lp.bottomMargin = (int) (y + dy * interpolatedTime);
                        tabContainer.setLayoutParams(lp);
                    }
                };
                anim.setDuration(300);
                tabContainer.startAnimation(anim);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                lp.bottomMargin = (int) (y + dy);
                tabContainer.setLayoutParams(lp);
            }
        }
    }

    public void onEventMainThread(MessageCountEvent event) {
        // The badge shows system messages plus chats. When it is hidden the text stays "0", so the
        // Integer handler and switchTab can still parse it.
        if (event.systemMessageCount + event.chatCount > 0) {
            messageCount.setVisibility(View.VISIBLE);
            messageCount.setText(String.valueOf(event.systemMessageCount + event.chatCount));
        } else {
            messageCount.setText(String.valueOf(0));
            messageCount.setVisibility(View.GONE);
        }
    }

    /**
     * An Integer event is a change to the unread count. It is added to the badge, the badge is
     * shown, and the message list reloads if its fragment is attached.
     */
    public void onEventMainThread(Integer event) {
        int count = Integer.parseInt(messageCount.getText().toString());
        count += event;
        messageCount.setText(String.valueOf(count));
        messageCount.setVisibility(View.VISIBLE);
        if (messageFragment != null && messageFragment.isAdded()) {
            messageFragment.loadData(0, false);
        }
    }
}
