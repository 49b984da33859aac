/*
 * Home tab of the game box: a header with the user's bound player, sign-in state and level sits
 * above a pager of news and video channels, kept in step with a scrolling channel strip. Data
 * comes over EventBus. askUser asks the server, and the replies are stored in
 * WotApplication.myInfoVar and userCfgVar. updateView then redraws the header from myInfoVar. The
 * fragment is on the bus only from onCreateView to onDestroyView. A login change clears the config
 * and either asks again or clears the info.
 */
package com.dalritra.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.comm.MyInfoVar;
import com.dalritra.event.MyInfoEvent;
import com.dalritra.event.SignEvent;
import com.dalritra.event.UserCfgEvent;
import com.dalritra.view.Channel;
import com.dalritra.view.ChannelScrollListView;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Home tab: the user's player (from getMyInfo, kept in WotApplication.myInfoVar), the daily
 * sign-in and the level text, over the news and video pages.
 */
public class HomeFragment extends BaseFragment {
    private ViewPager mViewPager;
    private ChannelScrollListView channelScrollList;
    private SimpleDraweeView mAvatarImageView;
    private TextView userNameTxt;
    private TextView serverNameTxt;
    private TextView fightingTxt;
    private View signinTxtLy;
    private TextView signinLvTxt;
    private View signinSuccessLy;
    private TextView signinSuccessTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mAvatarImageView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        userNameTxt = (TextView) view.findViewById(R.id.user_name_txt);
        serverNameTxt = (TextView) view.findViewById(R.id.server_name_txt);
        fightingTxt = (TextView) view.findViewById(R.id.fighting_txt);
        signinTxtLy = view.findViewById(R.id.signinTxt_ly);
        signinLvTxt = (TextView) view.findViewById(R.id.signin_lv_txt);
        signinSuccessLy = view.findViewById(R.id.signin_success_ly);
        signinSuccessTxt = (TextView) view.findViewById(R.id.signin_success_txt);
        view.findViewById(R.id.signin_ly).setOnClickListener(this);
        signinLvTxt.setOnClickListener(this);

        mViewPager = (ViewPager) view.findViewById(R.id.home_view_pager);
        channelScrollList = (ChannelScrollListView) view.findViewById(R.id.home_channel_scroll_list);
        // The strip moves the pager and the pager selects the strip, so the two stay in step
        // whichever the user touches.
        channelScrollList.setOnSelectedItemChangedListener(new ChannelScrollListView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                channelScrollList.setItemSelected(position);
            }
        });

        // Registered before updateView and askUser, so the replies to the requests made just below
        // can reach this fragment.
        EventBus.getDefault().register(this);
        // Draws the header at once from info kept by an earlier view, before any new reply comes.
        updateView();
        if (LoginStatus.getLoginUser().isLogin()) {
            askUser();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One list feeds both the pager adapter and the strip, so page n and channel n are the
        // same: 0 is news (id 1), 1 is video (id 2).
        ArrayList<Channel> mData = new ArrayList<>();
        mData.add(new Channel(getString(R.string.home_informaction), WotApi.INFORMATION_URL, 1));
        mData.add(new Channel(getString(R.string.home_video), WotApi.VIDEO_URL, 2));
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mViewPager.setAdapter(new PlayerInfoFragment.PlayerInfoAdapter(getChildFragmentManager(), mData));
        channelScrollList.setData(mData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered together with the view, so later events no longer reach handlers that
        // redraw these views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Signing in and the level page need a login; a guest gets the login screen instead.
     */
    @Override
    public void onClick(View v) {
        if (!LoginStatus.getLoginUser().isLogin()) {
            startActivity(LoginController.getLoginIntent(getActivity()));
        } else if (v.getId() == R.id.signin_ly) {
            WotApi.sign();
        } else {
            WotApplication.reportTimesEvent(WotApplication.MYLEVEL_CLICK);
            startActivity(new Intent(getContext(), MyLevelActivity.class));
        }
    }

    public void onEventMainThread(MyInfoEvent event) {
        // A reply that comes after logout is dropped, so it cannot bring back the last user's
        // info.
        if (event.isSuccess() && LoginStatus.getLoginUser().isLogin()) {
            WotApplication.myInfoVar = event.rsp;
            updateView();
        }
    }

    /**
     * A sign-in that the server took is shown by the refreshed info; a refused one shows the
     * server's message.
     */
    public void onEventMainThread(SignEvent event) {
        if (event.isSuccess()) {
            // Fetching the info again brings the new is_signed and sign_days, and the MyInfoEvent
            // handler then redraws the header.
            WotApi.getMyInfo();
        } else {
            // rsp can be null when there is no reply body, so a fixed message stands in for the
            // server's.
            Toast.makeText(getContext(), event.rsp != null ? event.rsp.msg : "签到失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(UserCfgEvent event) {
        if (event.isSuccess()) {
            // Stored only; nothing on this tab shows the config.
            WotApplication.userCfgVar = event.rsp;
        }
    }

    /**
     * The last user's config is dropped here, before the me tab (whose look reads it) hears of the
     * change: this tab is on the bus first.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        WotApplication.userCfgVar = null;
        if (LoginStatus.getLoginUser().isLogin()) {
            askUser();
        } else {
            // On logout the info is dropped as well, and updateView then shows the not-logged-in
            // text.
            WotApplication.myInfoVar = null;
            updateView();
        }
    }

    /**
     * The logged-in user's info and config; the push registration id, once known, is bound to him.
     */
    private void askUser() {
        WotApi.getMyInfo();
        WotApi.getUserCfg();
        if (!TextUtils.isEmpty(WotApplication.wotapp_device)) {
            WotApi.bindDevice(WotApplication.wotapp_device);
        }
    }

    /**
     * The player's name, server and fighting show once a player is bound; the sign-in state and
     * level once the user's info has come.
     */
    private void updateView() {
        // A missing reply and a reply without data are both treated as no info.
        MyInfoVar.Info info = WotApplication.myInfoVar != null ? WotApplication.myInfoVar.data : null;
        // A null pn means there is no bound player, so the header shows the no-binding text when
        // logged in and the not-logged-in text otherwise.
        if (info != null && info.pn != null) {
            userNameTxt.setText(info.pn);
            serverNameTxt.setText(WotApi.ZONE_STR[info.zone]);
            // Appending "" makes a String, so the text overload of setText is used.
            fightingTxt.setText(info.combat1000 + "");
            // A null or empty face URL keeps the avatar that is already shown.
            if (info.player_face != null && !info.player_face.equals("")) {
                mAvatarImageView.setImageURI(Uri.parse(info.player_face));
            }
        } else {
            userNameTxt.setText(LoginStatus.getLoginUser().isLogin() ? WotApplication.NO_BINGDING : WotApplication.NO_LOGINSTR);
            serverNameTxt.setText("");
            fightingTxt.setText("");
            // Null clears the avatar, so no old picture is left in a header without a player.
            mAvatarImageView.setImageURI((Uri) null);
        }
        // With no info, signed is false: the sign-in button shows and the level and day texts are
        // blank. For example, is_signed 1 and sign_days 5 hide the button and show "已签到5天".
        boolean signed = info != null && info.is_signed == 1;
        signinTxtLy.setVisibility(signed ? View.GONE : View.VISIBLE);
        signinSuccessLy.setVisibility(signed ? View.VISIBLE : View.GONE);
        signinLvTxt.setText(info != null ? "Lv" + info.lv : "");
        signinSuccessTxt.setText(info != null ? "已签到" + info.sign_days + "天" : "");
    }
}
