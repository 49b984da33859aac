/*
 * A profile screen that shows either the signed-in user's own space or another user's space,
 * chosen by uid. onViewCreated reads uid from the arguments, registers with EventBus, sets the
 * layout in switchUserView and asks ApiClient2 for the profile. The profile comes back as a
 * GetUserProfileEvent on the main thread, is kept in userProfile and is written into the views
 * through updateView. Follow, profile-edit and avatar requests also go through ApiClient2, and
 * their results return as events that the onEventMainThread overloads handle. The avatar is
 * fetched with Fresco, and a shrunken, blurred copy of it becomes the cover background.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalritra.activity.MainActivity;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.AttentionEvent;
import com.duowan.bbs.event.CancelAttentionEvent;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.event.GetUserProfileEvent;
import com.duowan.bbs.event.MessageCountEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.duowan.bbs.util.FastBlur;
import com.duowan.bbs.widget.AppToast;
import com.duowan.bbs.widget.LoadDataStateView;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterFragment extends BaseFragment {

    /**
     * Request code shared by the login screen and the account-manager screen. onActivityResult
     * checks only this code and the login state, so returning from either screen with nobody
     * signed in sends MainActivity to the square screen.
     */
    private final static int RC_LOGIN = 0x01;

    private View backView;
    private View editView;
    private Button followButton;
    private View tipView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View containerView;
    private View userInfoView;
    private View avatarView;
    private View signatureView;
    private ImageView coverImageView;
    private SimpleDraweeView avatarImageView;
    private TextView nicknameTextView;
    private ImageView ruanmeiImageView;
    private ImageView groupImageView;
    private TextView ageTextView;
    private TextView locationTextView;
    private TextView signtureTextView;
    private ImageView genderImageView;
    private TextView jifenTextView;
    private TextView moneyTextView;
    private TextView honorTextView;
    private TextView duowancaoTextView;
    private View fansView;
    private TextView fansTitleTextView;
    private TextView fansCountTextView;
    private View followersView;
    private TextView followersTitleTextView;
    private TextView followersCountTextView;
    private View followersDivider;
    private View messagesView;
    private TextView messagesCountTextView;
    private View collectionsView;
    private TextView collectionsCountTextView;
    private View signDivider;
    private View signView;
    private View forumsView;
    private TextView forumsCountTextView;
    private TextView forumsTextView;
    private View postsView;
    private TextView postCountTitle;
    private TextView postsCountTextView;
    private LinearLayout postsLinearLayout;
    private TextView nonPostsTextView;
    private View settingView;

    private View changeUserView;

    private View nightView;
    private ToggleButton nightToggleButton;
    private View sendMsgView;
    private LoadDataStateView loadDataStateView;
    /**
     * Owner of the shown space, read from the arguments in onViewCreated. The value 0 means the
     * signed-in user's own space; switchUserView also treats negative values that way, and most
     * other checks test for 0 or for equality with the login user's id.
     */
    private int uid;

    /**
     * Filled only by a successful GetUserProfileEvent, and then possibly with null. The click
     * handler, updateInfoView and the SubscribeUserEvent handler read its fields directly, so they
     * rely on a profile having been loaded first.
     */
    private GetUserProfileVar.UserProfile userProfile;
    /**
     * Progress dialog shown while a follow or unfollow request runs. The SubscribeUserEvent
     * handler dismisses it before any filtering, so it closes whatever the outcome.
     */
    private ProgressDialogFragment dialogFragment;

    /**
     * Built on the first call to toggleSwitchAccountPopup and reused afterwards; popupView is its
     * content and shares onClickListener with the page.
     */
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Every clickable view on the page and in the avatar popup shares this listener, which
     * dispatches on the view id. Each branch that sets eventId is reported to MobclickAgent after
     * the switch; branches that leave it null report nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventId=null;
            switch (v.getId()) {
                case R.id.iv_back:
                    getActivity().onBackPressed();
                    break;

                case R.id.btn_edit:
                case R.id.rl_signature:
                    // Two views open the same edit screen. userProfile must already be loaded for
                    // this branch to read uid and nickname.
                    EditUserInfoActivity.start(getActivity(), userProfile.uid, userProfile.nickname);
                    eventId = "个人中心页_编辑资料";
                    break;

                case R.id.fl_avatar:
                    toggleSwitchAccountPopup();
                    eventId = "个人中心页_头像";
                    break;

                // The current is_subscribe value decides the request: 1 sends "del" and any other
                // value sends "on". The reply arrives as a SubscribeUserEvent, which closes this
                // dialog and flips the button text.
                case R.id.btn_follow:
                    dialogFragment = ProgressDialogFragment.newInstance();
                    dialogFragment.showDialog(getActivity());
                    if (userProfile.is_subscribe == 1) {
                        ApiClient2.subscriberUser(uid, "del");
                        eventId = "个人中心页_取消关注用户";
                    } else {
                        ApiClient2.subscriberUser(uid, "on");
                        eventId = "个人中心页_关注用户";
                    }
                    break;

                case R.id.rl_my_fans:
                    FansAndFollowersActivity.start(getActivity(), uid, "follower");
                    eventId = "个人中心页_粉丝";
                    break;

                case R.id.rl_my_followers:
                    FansAndFollowersActivity.start(getActivity(), uid, "following");
                    eventId = "个人中心页_关注";
                    break;

                case R.id.rl_my_collections:
                    UserCollectionsActivity.start(getActivity());
                    eventId = "个人中心页_收藏";
                    break;

                case R.id.rl_my_sign:
                    WebActivity.start(getActivity(), URLs.SIGN_CALENDAR,
                            getString(R.string.sign_calendar));
                    eventId = "个人中心页_我的签到日历";
                    break;

                case R.id.rl_my_messages:
                    UserMessagesActivity.start(getActivity());
                    eventId = "个人中心页_消息";
                    break;

                case R.id.rl_my_forums:
                    FollowForumsActivity.start(getActivity(), uid);
                    eventId = "个人中心页_版块";
                    break;

                case R.id.rl_my_posts:
                    UserThreadsActivity.start(getActivity(), uid);
                    eventId = "个人中心页_主题";
                    break;

                case R.id.rl_setting:
                    SettingActivity.start(getActivity());
                    eventId = "个人中心页_设置";
                    break;

                case R.id.rl_change_user:
                    // The account manager is opened for result with RC_LOGIN, so signing out there
                    // is caught in onActivityResult.
                    Intent intent =LoginController.getAccountManagerIntent(getActivity());
                    startActivityForResult(intent, RC_LOGIN);
                    eventId = "个人中心页_账号管理";
                    break;

                case R.id.ll_send_msg:
                    ChatActivity.start(getActivity(), 0, 0, uid, userProfile.username);
                    eventId = "个人中心页_发送消息";
                    break;

                case R.id.btn_night:
                   break;

                // Opens picture selection for a result and closes the popup at the same time. The
                // picked image is handled in onActivityResult under
                // SelectPicActivity.REQUEST_CODE.
                case R.id.tv_confirm:
                    SelectPicActivity.startForResult(UserCenterFragment.this);
                    toggleSwitchAccountPopup();
                    eventId = "个人中心页_更换头像";
                    break;

                // The popup root and the cancel button both only close the popup.
                case R.id.fl_popup:
                case R.id.tv_cancel:
                    toggleSwitchAccountPopup();
                    eventId = "个人中心页_取消更换头像";
                    break;

                case R.id.tip_view:
                    hideTipView();
                    break;

            }
            if (eventId!=null) {
                // A uid of 0 means the own space, so the login user's id is reported in its place.
                // For example, uid 0 with login id 42 sends {"uid": "42"}. The value is copied to
                // a final local because the anonymous HashMap initializer captures it.
                final int finalUid=(uid == 0) ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(),eventId,new HashMap<String,String>(){{put("uid",String.valueOf(finalUid));}});
            }
        }
    };

    /**
     * With no arguments, onViewCreated leaves uid at 0, so the fragment shows the signed-in user's
     * own space.
     */
    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    public static UserCenterFragment newInstance(int uid) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle args = new Bundle();
        // onViewCreated reads this key back, so both places must use the same string.
        args.putInt("com.duowan.bbs.UID", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks up views and attaches listeners here. Visibility that depends on uid is set
        // later in switchUserView, because the arguments are read in onViewCreated.
        View view = inflater.inflate(R.layout.user_center_fragment, container, false);
        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        // Retry and pull-to-refresh both reload with readCache false, so only the first load in
        // onViewCreated may be served from the cache.
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                loadData(false);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        containerView = view.findViewById(R.id.ll_container);
        backView = view.findViewById(R.id.iv_back);
        editView = view.findViewById(R.id.btn_edit);
        followButton = (Button) view.findViewById(R.id.btn_follow);
        userInfoView = view.findViewById(R.id.rl_info);
        avatarView = view.findViewById(R.id.fl_avatar);
        signatureView = view.findViewById(R.id.rl_signature);
        coverImageView = (ImageView) view.findViewById(R.id.iv_cover);
        avatarImageView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        genderImageView = (ImageView) view.findViewById(R.id.iv_gender);
        nicknameTextView = (TextView) view.findViewById(R.id.tv_nickname);
        groupImageView = (ImageView) view.findViewById(R.id.iv_group);
        ruanmeiImageView = (ImageView) view.findViewById(R.id.iv_ruanmei);
        ageTextView = (TextView) view.findViewById(R.id.tv_age);
        locationTextView = (TextView) view.findViewById(R.id.tv_location);
        jifenTextView = (TextView) view.findViewById(R.id.tv_jifen);
        moneyTextView = (TextView) view.findViewById(R.id.tv_money);
        honorTextView = (TextView) view.findViewById(R.id.tv_honor);
        duowancaoTextView = (TextView) view.findViewById(R.id.tv_duowancao);
        signtureTextView = (TextView) view.findViewById(R.id.tv_signature);
        fansView = view.findViewById(R.id.rl_my_fans);
        fansTitleTextView = (TextView) view.findViewById(R.id.tv_fans_title);
        fansCountTextView = (TextView) view.findViewById(R.id.tv_fans_count);
        followersView = view.findViewById(R.id.rl_my_followers);
        followersTitleTextView = (TextView) view.findViewById(R.id.tv_followers_title);
        followersCountTextView = (TextView) view.findViewById(R.id.tv_followers_count);
        followersDivider = view.findViewById(R.id.followers_divider);
        collectionsView = view.findViewById(R.id.rl_my_collections);
        collectionsCountTextView = (TextView) view.findViewById(R.id.tv_collections_count);
        signView = view.findViewById(R.id.rl_my_sign);
        signDivider = view.findViewById(R.id.sign_divider);
        messagesView = view.findViewById(R.id.rl_my_messages);
        messagesCountTextView = (TextView) view.findViewById(R.id.tv_messages_count);
        tipView = view.findViewById(R.id.tip_view);
        tipView.setOnClickListener(onClickListener);

        forumsView = view.findViewById(R.id.rl_my_forums);
        forumsCountTextView = (TextView) view.findViewById(R.id.tv_forum_count);
        forumsTextView = (TextView) view.findViewById(R.id.tv_my_forum);
        postsView = view.findViewById(R.id.rl_my_posts);
        postCountTitle = (TextView) view.findViewById(R.id.tv_post_title);
        postsCountTextView = (TextView) view.findViewById(R.id.tv_post_count);
        postsLinearLayout = (LinearLayout) view.findViewById(R.id.ll_posts_list);
        nonPostsTextView = (TextView) view.findViewById(R.id.tv_non_posts);
        settingView = view.findViewById(R.id.rl_setting);

        changeUserView = view.findViewById(R.id.rl_change_user);
        nightView = view.findViewById(R.id.rl_night);
        nightToggleButton = (ToggleButton) view.findViewById(R.id.btn_night);
        sendMsgView = view.findViewById(R.id.ll_send_msg);

        backView.setOnClickListener(onClickListener);
        editView.setOnClickListener(onClickListener);
        followButton.setOnClickListener(onClickListener);
        avatarView.setOnClickListener(onClickListener);
        signatureView.setOnClickListener(onClickListener);
        fansView.setOnClickListener(onClickListener);
        followersView.setOnClickListener(onClickListener);
        collectionsView.setOnClickListener(onClickListener);
        signView.setOnClickListener(onClickListener);
        messagesView.setOnClickListener(onClickListener);
        forumsView.setOnClickListener(onClickListener);
        postsView.setOnClickListener(onClickListener);
        settingView.setOnClickListener(onClickListener);
        changeUserView.setOnClickListener(onClickListener);
        nightToggleButton.setOnClickListener(onClickListener);

        sendMsgView.setOnClickListener(onClickListener);
        // Gives the cover a blurred placeholder so it is not blank while the avatar is still being
        // fetched.
        applyBlur();
        return view;
    }

    /**
     * Picks the layout for own space versus another user. It must run after uid is set. DalriTra
     * builds show a back button and messages instead of sign-in, settings and account switching.
     */
    private void switchUserView(){
        //自己的空间
        if (uid <= 0 || uid == LoginStatus.getLoginUser().getUserId()) {
            if(AppContext.getInstance().isDalriTra()){
                backView.setVisibility(View.VISIBLE);
                signView.setVisibility(View.GONE);
                messagesView.setVisibility(View.VISIBLE);
                settingView.setVisibility(View.GONE);
                changeUserView.setVisibility(View.GONE);
            }else {
                backView.setVisibility(View.GONE);
                signView.setVisibility(View.VISIBLE);
                messagesView.setVisibility(View.GONE);
                settingView.setVisibility(View.VISIBLE);
                changeUserView.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams)signDivider.getLayoutParams()).setMargins(0,0,0,0);
            }
            // The own space uses the taller personal_center_info_height. blur picks the same
            // dimension by the same uid test, so the two must change together.
            userInfoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.personal_center_info_height)));
        } else {
            userInfoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.user_center_info_height)));
            backView.setVisibility(View.VISIBLE);
            locationTextView.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            sendMsgView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);

            collectionsView.setVisibility(View.GONE);
            signView.setVisibility(View.GONE);
            messagesView.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            changeUserView.setVisibility(View.GONE);
            nightView.setVisibility(View.GONE);

            // switchUserView runs after onCreateView has attached the listener. setOnClickListener
            // makes a view clickable, so these calls must come after it for the taps to stay
            // disabled.
            avatarView.setClickable(false);
            signatureView.setClickable(false);
            fansView.setClickable(false);
            followersView.setClickable(false);
            fansCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            followersCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            fansTitleTextView.setText(getString(R.string.ta_fans));
            followersTitleTextView.setText(getString(R.string.ta_followers));

            containerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.personal_center_item3_height));
            ((RelativeLayout.LayoutParams) followersDivider.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists. The handlers still check getActivity() for null.
        EventBus.getDefault().register(this);

        // A missing key falls back to 0, which is the own space.
        if (getArguments() != null && getArguments().containsKey("com.duowan.bbs.UID")) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
        } else {
            uid = 0;
        }
        switchUserView();

        // STATE_LOADING is used while loading. updateView shows the content only for STATE_LOADED and
        // otherwise hides it behind loadDataStateView.
        updateView(LoadDataStateView.STATE_LOADING);
        loadData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SelectPicActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // Only the first picked image is uploaded, as the avatar. The result comes back as an
            // EditProfileEvent with req.avatar set, and that triggers updateAvatar.
            if (data != null) {
                ArrayList<ImageItem> selectedPicList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                if (selectedPicList != null && selectedPicList.size() > 0) {
                    ApiClient2.editUserProfile(null, selectedPicList.get(0).path);
                }
            }
        }
        // Runs for any RC_LOGIN result, whatever resultCode is, and reacts only when no user is
        // signed in and the host is MainActivity.
        if (requestCode == RC_LOGIN &&!LoginStatus.getLoginUser().isLogin() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goSquare();
        }
    }
    public void onEventMainThread(MessageCountEvent event) {
        // Shows the sum of system and chat counts. A sum of zero or less shows 0, so a negative
        // total never appears.
        if (event.systemMessageCount + event.chatCount > 0) {
            messagesCountTextView.setText(String.valueOf(event.systemMessageCount + event.chatCount));
        } else {
            messagesCountTextView.setText(String.valueOf(0));
        }
    }
    public void onEventMainThread(GetUserProfileEvent event) {
        if (getActivity() == null) return;
        // The spinner stops before the uid check, so a reply for another uid still ends a refresh
        // running here. Beyond that, replies for other uids are ignored.
        swipeRefreshLayout.setRefreshing(false);
        if (uid != event.req.uid) {
            return;
        }
        // Starts from the current state, so a failed refresh after content is shown stays
        // STATE_LOADED and keeps the old profile on screen.
        int state = loadDataStateView.getLoadDataState();
        // A success with a null space is treated as STATE_DATA_EMPTY rather than as content.
        if (event.isSuccess()) {
            userProfile = event.rsp.Variables.space;
            if (userProfile == null) {
                state = LoadDataStateView.STATE_DATA_EMPTY;
            } else {
                state = LoadDataStateView.STATE_LOADED;
                updateView();
            }

        } else {
            // A failed load turns into the error state only while still loading (STATE_LOADING). If
            // content is already shown (STATE_LOADED), a failed refresh leaves it on screen.
            if (state == LoadDataStateView.STATE_LOADING) {
                state = LoadDataStateView.STATE_ERROR;
            }
            // When the server says login is needed, the login screen opens for result under
            // RC_LOGIN.
            if (event.rsp != null && event.rsp.needLogin()) {
                Intent intent =LoginController.getLoginIntent(getActivity());
                startActivityForResult(intent, RC_LOGIN);
            }
        }
        updateView(state);
        // The tip is checked after every reply for this uid, including empty and error replies.
        showTipView();
    }
    public void onEventMainThread(EditProfileEvent event) {
        if (getActivity() == null) return;
        // Reacts only on the own space. A successful edit with an avatar reloads the picture, and
        // one with a signature updates the text at once without a reload.
        if (uid == 0 || (LoginStatus.getLoginUser().isLogin() && uid == LoginStatus.getLoginUser().getUserId())) {
            if (event.isSuccess()) {
                if (!TextUtils.isEmpty(event.req.avatar)) {
                    updateAvatar();
                }
                if (!TextUtils.isEmpty(event.req.signature)) {
                    userProfile.nickname = event.req.signature;
                    signtureTextView.setText(event.req.signature);
                }
            } else {
                // A failure shows a toast only for requests without a signature, such as the
                // avatar upload from onActivityResult. It shows the server's message when there is
                // one, otherwise a fixed text.
                if (event.req.signature == null) {
                    if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                        AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        AppToast.makeText(getActivity(), "修改失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    public void onEventMainThread(SubscribeUserEvent event) {
        if (getActivity() == null) return;
        if (dialogFragment != null) {
            dialogFragment.dismissDialog();
        }
        // Ignores replies for other users and for the own space. On success, is_subscribe and the
        // button text change locally with no reload.
        if (event.req.uid != uid || uid == LoginStatus.getLoginUser().getUserId()) {
            return;
        }
        if (event.isSuccess()) {
            if (event.req.isSubscribe.equals("on")) {
                AppToast.makeText(getActivity(), R.string.attention_success, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                userProfile.is_subscribe = 1;
                followButton.setText(getString(R.string.un_follow));
            } else {
                AppToast.makeText(getActivity(), R.string.attention_cancel_success, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                userProfile.is_subscribe = 0;
                followButton.setText(getString(R.string.follow));
            }
        } else {
            // A failure first checks whether login is needed, then looks for a server message, and
            // falls back to a generic string.
            if (event.rsp != null && event.rsp.needLogin()) {
                Intent intent = LoginController.getLoginIntent(getActivity());
                startActivityForResult(intent, RC_LOGIN);
            } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else {
                AppToast.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void onEventMainThread(LoginUserChangedEvent event) {
        if (getActivity() == null) return;
        // Signing in shows the loading state and reloads from the network. Signing out shows the
        // error state and leaves the old profile in place behind it. Both cases scroll the page
        // back to the top.
        if (event.loginUser.isLogin()) {
            updateView(LoadDataStateView.STATE_LOADING);
            loadData(false);
        } else {
            updateView(LoadDataStateView.STATE_ERROR);
        }
        View scrollContainerView = getView().findViewById(R.id.sv_container);
        if (scrollContainerView != null) {
            scrollContainerView.scrollTo(0, 0);
        }
    }
    /**
     * A successful attention change triggers a network reload so the counts match the server.
     */
    public void onEventMainThread(CancelAttentionEvent event) {
        if (getActivity() == null) return;
        if (event.isSuccess()) {
            loadData(false);
        }
    }
    public void onEventMainThread(AttentionEvent event) {
        if (getActivity() == null) return;
        if (event.isSuccess()) {
            loadData(false);
        }
    }

    /**
     * Only STATE_LOADED shows the scrollable content. Every other state hides it and lets
     * loadDataStateView draw loading, empty or error.
     */
    private void updateView(int state) {
        switch (state) {
            case LoadDataStateView.STATE_LOADED:
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                break;
            default:
                swipeRefreshLayout.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.updateView(state);
    }

    /**
     * Returns at once; the result arrives later as a GetUserProfileEvent, filtered by uid.
     */
    private void loadData(boolean readCache) {
        ApiClient2.getUserProfile(uid, readCache);
    }

    private void updateView() {
        // Both parts read userProfile, so this is called only after a successful, non-null load.
        updateForumPostView();
        updateInfoView();
    }

    private void updateInfoView() {
        updateAvatar();
        nicknameTextView.setText(userProfile.username);
        // Finds the group badge by drawable name, for example groupid 3 looks for "group3".
        // getIdentifier returns 0 when no such drawable exists, and then the badge is hidden.
        int resId = getResources().getIdentifier(String.format("group%d", userProfile.groupid), "drawable", getContext().getPackageName());
        if (resId > 0) {
            groupImageView.setImageResource(resId);
            groupImageView.setVisibility(View.VISIBLE);
        } else {
            groupImageView.setVisibility(View.GONE);
        }
        ruanmeiImageView.setVisibility(userProfile.vcat_id == 1 ? View.VISIBLE : View.GONE);
        ageTextView.setText(getString(R.string.my_age, userProfile.age));
        signtureTextView.setText(userProfile.nickname);
        // Gender 1 shows the male icon and 2 the female icon. Gender 0 and any other value hide
        // the icon.
        if (userProfile.gender != 0) {
            genderImageView.setVisibility(View.VISIBLE);
            if (userProfile.gender == 1) {
                genderImageView.setImageResource(R.drawable.ico_male);
            } else if (userProfile.gender == 2) {
                genderImageView.setImageResource(R.drawable.ico_female);
            } else  {
                genderImageView.setVisibility(View.GONE);
            }
        } else  {
            genderImageView.setVisibility(View.GONE);
        }
        // The follow button text is set only when viewing another user with a positive uid,
        // because the button is visible only then.
        if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
            if (userProfile.is_subscribe == 1) {
                followButton.setText(getString(R.string.un_follow));
            } else {
                followButton.setText(getString(R.string.follow));
            }
        }
        jifenTextView.setText(String.valueOf(userProfile.extcredits8));
        moneyTextView.setText(String.valueOf((userProfile.extcredits1)));
        honorTextView.setText(String.valueOf(userProfile.extcredits2));
        duowancaoTextView.setText(String.valueOf(userProfile.extcredits4));
        fansCountTextView.setText(String.valueOf(userProfile.follower));
        followersCountTextView.setText(String.valueOf(userProfile.following));
        // The collections count is filled only on the own space, where switchUserView keeps the
        // collections row visible.
        if (uid == 0 || (LoginStatus.getLoginUser().isLogin() && uid == LoginStatus.getLoginUser().getUserId())) {
            collectionsCountTextView.setText(String.valueOf(userProfile.favour_thread_num));
        }
    }

    private void updateAvatar() {
        if (userProfile != null) {
            // The millisecond timestamp makes each request URL different, and the user's cached
            // avatar is cleared first, so a freshly uploaded avatar is fetched instead of an older
            // image. For uid 0 the login user's cache entry is cleared.
            String url = StringUtils.getAvatarUrl(userProfile.uid, "big") + "?time=" + System.currentTimeMillis();
            if (uid == 0) {
                AppContext.getInstance().clearUserAvatarCache(LoginStatus.getLoginUser().getUserId());
            } else {
                AppContext.getInstance().clearUserAvatarCache(uid);
            }
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), null);
            // Callbacks run on the UI thread through UiThreadImmediateExecutorService.
            // Intermediate results are skipped until the data source has finished.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (!dataSource.isFinished()) {
                        return;
                    }
                    CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                    Bitmap bitmap = null;
                    try {
                        // Returning here still runs the finally block, so the image reference is
                        // closed even when the activity is gone.
                        if (getActivity() == null) return;
                        if (imageReference != null) {
                            final CloseableImage image = imageReference.get();
                            if (image instanceof CloseableBitmap) {
                                bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                            } else if (image instanceof CloseableAnimatedImage) {
                                // For an animated image only frame 0 is used, drawn into a new
                                // ARGB_8888 bitmap of the frame's size.
                                AnimatedImage animatedImage = ((CloseableAnimatedImage) image).getImage();
                                if (animatedImage != null && animatedImage.getFrameCount() > 0) {
                                    AnimatedImageFrame animatedImageFrame = animatedImage.getFrame(0);
                                    if (animatedImageFrame != null) {
                                        bitmap = Bitmap.createBitmap(animatedImageFrame.getWidth(), animatedImageFrame.getHeight(), Bitmap.Config.ARGB_8888);
                                        animatedImageFrame.renderFrame(animatedImageFrame.getWidth(), animatedImageFrame.getHeight(), bitmap);
                                    }
                                }
                            }
                        }
                        // Passes the result to the Bitmap overload below. A null bitmap, from a
                        // missing result or an image type not handled above, falls back to the
                        // blurred placeholder.
                        onNewResultImpl(bitmap);
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }

                }

                // Failures are ignored, so the avatar and cover keep whatever they showed before.
                @Override
                protected void onFailureImpl(
                        DataSource<CloseableReference<CloseableImage>> dataSource) {

                }

                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (bitmap != null) {
                        ((GenericDraweeHierarchy) avatarImageView.getHierarchy()).setImage(new BitmapDrawable(getResources(), bitmap), 1.0f, false);
                        blur(bitmap, coverImageView);
                    } else {
                        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_placehodler);
                        blur(defaultBitmap, coverImageView);
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void blur(Bitmap bkg, ImageView view) {
        long startMs = System.currentTimeMillis();
        float scaleFactor = 32;
        float radius = 5;
        int screenWidth = (int) (getResources().getDisplayMetrics().widthPixels / scaleFactor);
        int viewHeight;
        if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
            viewHeight = (int) (getResources().getDimensionPixelSize(R.dimen.user_center_info_height) / scaleFactor);
        } else {
            viewHeight = (int) (getResources().getDimensionPixelSize(R.dimen.personal_center_info_height) / scaleFactor);
        }
        Bitmap overlay = Bitmap.createScaledBitmap(bkg, screenWidth, viewHeight, true);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        // setBackground exists only from Jelly Bean, so older platforms use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
        } else {
            view.setBackground(new BitmapDrawable(getResources(), overlay));
        }
        System.out.println(System.currentTimeMillis() - startMs + "ms");
    }

    private void applyBlur() {
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_placehodler);
        // Blurs the placeholder once, just before the first draw. The listener removes itself
        // first so it runs only once, and it returns true so that draw goes ahead.
        coverImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                coverImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                blur(bitmap, coverImageView);
                return true;
            }
        });
    }

    /**
     * Joins the followed forum names with newlines and no trailing newline, for example ["A", "B"]
     * becomes "A\nB". A null or empty list shows the own-space or other-user message instead.
     */
    private void updateForumPostView() {
        forumsCountTextView.setText(String.valueOf(userProfile.attention_forums_num));
        List<String> forumList = userProfile.attention_forums;
        if (forumList != null && forumList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < forumList.size(); i++) {
                stringBuilder.append(forumList.get(i));
                if (i != forumList.size() - 1) {
                    stringBuilder.append("\n");
                }
            }
            forumsTextView.setText(stringBuilder.toString());
        } else {
            if (uid == 0 || (LoginStatus.getLoginUser().isLogin() && uid == LoginStatus.getLoginUser().getUserId())) {
                forumsTextView.setText(getString(R.string.non_forum));
            } else {
                forumsTextView.setText(getString(R.string.ta_non_forum));
            }
        }

        postsCountTextView.setText(String.valueOf(userProfile.threads));
        if (userProfile.threads > 0) {
            postsLinearLayout.setVisibility(View.VISIBLE);
            nonPostsTextView.setVisibility(View.GONE);
            // The post rows are rebuilt on each load, so refreshing does not add duplicate rows.
            // The last row's divider is hidden.
            postsLinearLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            List<GetUserProfileVar.UserThreadItem> threadsList = userProfile.threads_list;
            if (threadsList != null && threadsList.size() > 0) {
                for (int i = 0; i < threadsList.size(); i++) {
                    GetUserProfileVar.UserThreadItem threadItem = threadsList.get(i);
                    View postItemView = inflater.inflate(R.layout.user_center_post_item, postsLinearLayout, false);
                    TextView titleTextView = (TextView) postItemView.findViewById(R.id.tv_post_title);
                    titleTextView.setText(threadItem.subject);
                    TextView contextTextView = (TextView) postItemView.findViewById(R.id.tv_post_content);
                    if (!TextUtils.isEmpty(threadItem.summary)) {
                        contextTextView.setVisibility(View.VISIBLE);
                        contextTextView.setText(threadItem.summary);
                    } else {
                        contextTextView.setVisibility(View.GONE);
                    }
                    if (i == threadsList.size() - 1) {
                        postItemView.findViewById(R.id.divider).setVisibility(View.GONE);
                    }

                    postsLinearLayout.addView(postItemView, params);
                }
            }
        } else {
            postsLinearLayout.setVisibility(View.GONE);
            nonPostsTextView.setVisibility(View.VISIBLE);
            // The empty-posts message depends on whose space this is, using the same own-space
            // test as the forum message.
            if (uid == 0 || (LoginStatus.getLoginUser().isLogin() && uid == LoginStatus.getLoginUser().getUserId())) {
                nonPostsTextView.setText(getString(R.string.non_post));
            } else {
                nonPostsTextView.setText(getString(R.string.ta_non_post));
            }
        }
    }
    /**
     * The first call builds a full-screen, focusable popup with the mask colour as background and
     * shows it at the top-left of the window's decor view. Later calls show the same popup or
     * dismiss it, depending on isShowing().
     */
    private void toggleSwitchAccountPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.popup_update_avatar, null, false);
            popupView.setOnClickListener(onClickListener);
            popupView.findViewById(R.id.tv_confirm).setOnClickListener(onClickListener);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    /**
     * The tip is shown until it is dismissed once. Hiding it saves "tip_user_center" as true. It
     * is never shown on DalriTra.
     */
    public void showTipView(){
        if(!AppContext.getInstance().isDalriTra()){
            // The saved flag becomes true once the tip has been dismissed, so the tip appears only
            // while the flag is false.
            boolean showTip=AppPreferencesHelper.loadBooleanPreferenceByKey("tip_user_center");
            if(! showTip){
                tipView.setVisibility(View.VISIBLE);
                tipView.setAlpha(0);
                // Fades the tip in from alpha 0. setListener(null) clears the end listener that
                // hideTipView left on the view's animator; without it, that listener would hide
                // the tip and save the flag again when this fade ends.
                tipView.animate().alpha(1).setListener(null);
            }
        }
    }

    private void hideTipView(){
        // The tip is removed and the flag saved only when the fade-out ends. If the fade-out never
        // completes, the tip can come back on the next load.
        tipView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipView.setVisibility(View.GONE);
                AppPreferencesHelper.saveBooleanPreferenceByKey("tip_user_center", true);
            }
        });
    }
}
