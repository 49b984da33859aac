/*
 * Shows a player profile header and a three-tab pager of web pages, in one of three states: not
 * logged in, logged in but not bound, or bound with full data. Profile data comes as a MyInfoVar,
 * either from WotApplication when the view is created or from a MyInfoEvent on the EventBus. Both
 * paths end in updateView, which sets the header texts, picks one of two header styles through
 * womenView and rebuilds the tabs through getChanneData. getChanneData builds bound pages from the
 * field myInfoVar, so callers assign that field before calling updateView. The channel strip and
 * the pager mirror each other's selection, and a login change sets isUpdateUser so the next update
 * installs a fresh adapter and returns to the first tab.
 */
package com.dalritra.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.comm.MyInfoVar;
import com.dalritra.event.MyInfoEvent;
import com.dalritra.event.UserCfgEvent;
import com.dalritra.view.Channel;
import com.dalritra.view.ChannelScrollListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager mViewPager;
    private ChannelScrollListView channelScrollList;
    private UserAdapter mAdapter;
    private TextView errorTxt;
    private TextView userBack;
    private TextView userNameTxt;
    private TextView serverNameTxt;
    private ImageView settingUser;
    private LinearLayout fightingLy;
    private TextView wzkNameTxt;
    private TextView fightingTxt;
    private TextView fightingTitle;
    private LinearLayout topBg;
    /**
     * Title of the selected tab, appended to the not-logged-in or not-bound message; getChanneData
     * resets it to the first tab's title.
     */
    private String errorTitle="";
    private SimpleDraweeView mAvatarImageView;
    private SimpleDraweeView womenImageView;
    /**
     * Latest profile; getChanneData reads this field, not updateView's parameter, to build the
     * bound tab pages.
     */
    private MyInfoVar myInfoVar;
    /**
     * Set when a login change leaves a user logged in; the next updateView consumes it to install
     * a new adapter and select tab 0.
     */
    private boolean isUpdateUser=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.user_view_pager);
        channelScrollList = (ChannelScrollListView) view.findViewById(R.id.user_channel_scroll_list);
        channelScrollList.isUserTab = true;
        channelScrollList.setOnSelectedItemChangedListener(new ChannelScrollListView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int position) {
                // Tab selection moves the pager, and the pager listener below moves the tab back,
                // so both stay on the same position.
                mViewPager.setCurrentItem(position);
                // Only positions 0 to 2 report a click event; any other position reports nothing.
                switch (position){
                    case 0:
                        WotApplication.reportTimesEvent(WotApplication.ZJ_CLICK);
                        break;
                    case 1:
                        WotApplication.reportTimesEvent(WotApplication.NL_CLICK);
                        break;
                    case 2:
                        WotApplication.reportTimesEvent(WotApplication.SJ_CLICK);
                        break;
                }
                if (errorTxt!=null){
                    // The message names the newly selected tab, so selecting position 1 puts that
                    // channel's title after the status marker.
                    errorTitle=mAdapter.mData.get(position).title;
                    String html = "";
                    if (!LoginStatus.getLoginUser().isLogin()) {
                        html = "<font color='#ff0000'><u>未登录</u></font>，无法显示" + errorTitle;
                    } else {
                        html = "<font color='#ff0000'><u>未绑定</u></font>，无法显示" + errorTitle;
                    }
                    errorTxt.setText(Html.fromHtml(html));
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                channelScrollList.setItemSelected(position);
            }
        });
        // initView runs before onViewCreated creates mAdapter, so on a first creation updateView
        // skips the channel rebuild.
        initView(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment can keep its adapter across a recreated view, so the new list is swapped
        // into it instead of building another; getChanneData also sets pager and error-text
        // visibility here.
        ArrayList<Channel> mData = getChanneData(true);
        if (mAdapter == null) {
            mAdapter = new UserAdapter(getChildFragmentManager(), mData);
        } else {
            mAdapter.updateData(mData);
        }
        // With three tabs, a limit of 2 keeps every page alive from any position: from tab 0, tabs
        // 1 and 2 are both retained.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        channelScrollList.setData(mData);
    }

    public void onEventMainThread(MyInfoEvent event) {
        // A failed response leaves the current view unchanged; on success the field is stored
        // first because getChanneData reads it.
        if (event.isSuccess()) {
            myInfoVar = event.rsp;
            updateView(event.rsp);
        }
    }

    /**
     * HomeFragment, on the bus before this tab, has stored the config by now.
     */
    public void onEventMainThread(UserCfgEvent event) {
        // Only restyles the header; texts and tabs are left as they are.
        womenView();
    }

    public void onEventMainThread(LoginUserChangedEvent event) {
        // Passing null puts a logged-in user in the not-bound state until a MyInfoEvent supplies
        // data; the flag is set after this call, so that later update consumes it, not this one.
        updateView(null);
        if(LoginStatus.getLoginUser().isLogin()){
            isUpdateUser=true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_back:
                ((MainActivity) getActivity()).goHomeView();
                break;
            case R.id.user_setting:
                Intent intent = new Intent(getContext(), SettingActivity.class);
                // Started through the host activity, so the result for request code 100 goes to
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 100);
                break;
            case R.id.error_txt:
                // The error text and the server name carry the status marker, so their text
                // decides whether login or binding opens.
                loginStatic(errorTxt.getText().toString());
                break;
            case R.id.server_name_txt:
                loginStatic(serverNameTxt.getText().toString());
                break;
            case R.id.iv_avatar:
            case R.id.iv_avatar_women:
                // Avatar clicks check the server-name text, the header field that carries the
                // marker.
                loginStatic(serverNameTxt.getText().toString());
                break;
        }
    }

    /**
     * Matches by substring: the not-logged-in marker opens the login screen, the not-bound marker
     * opens the bundled binding page in WebTopActivity, and text with neither marker does nothing.
     */
    private void loginStatic(String text) {
        if (text.indexOf("未登录") != -1) {
            Intent intent = LoginController.getLoginIntent(getActivity());
            startActivity(intent);
        } else if (text.indexOf("未绑定") != -1) {
            Intent intent = new Intent(getContext(), WebTopActivity.class);
            intent.putExtra("url", "file:///android_asset/binding.html");
            startActivity(intent);
        }
    }

    private void initView(View v) {
        // The fragment can outlive its view, so initView may run again on the same instance; the
        // check avoids a second registration, and unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        userBack = (TextView) v.findViewById(R.id.user_back);
        topBg=(LinearLayout) v.findViewById(R.id.top_bg);
        settingUser = (ImageView) v.findViewById(R.id.user_setting);
        userNameTxt = (TextView) v.findViewById(R.id.user_name_txt);
        serverNameTxt = (TextView) v.findViewById(R.id.server_name_txt);
        fightingLy = (LinearLayout) v.findViewById(R.id.fighting_ly);
        fightingTxt = (TextView) v.findViewById(R.id.fighting_txt1);
        errorTxt = (TextView) v.findViewById(R.id.error_txt);
        wzkNameTxt = (TextView) v.findViewById(R.id.wzk_name_txt);
        fightingTitle = (TextView) v.findViewById(R.id.fighting_title);
        mAvatarImageView = (SimpleDraweeView) v.findViewById(R.id.iv_avatar);
        womenImageView = (SimpleDraweeView) v.findViewById(R.id.iv_avatar_women);
        userNameTxt.setOnClickListener(this);
        userBack.setOnClickListener(this);
        errorTxt.setOnClickListener(this);
        settingUser.setOnClickListener(this);
        serverNameTxt.setOnClickListener(this);
        mAvatarImageView.setOnClickListener(this);
        womenImageView.setOnClickListener(this);
        // Falls back to the application-wide profile when no event has delivered one yet.
        if (myInfoVar == null) {
            myInfoVar = WotApplication.myInfoVar;
        }
        updateView(myInfoVar);
    }

    /**
     * 刷新用户信息
     */
    private void updateView(MyInfoVar myInfoVar) {
        // Events can arrive before onCreateView binds the views; this check skips all UI work
        // until then.
        if (userNameTxt != null) {
            womenView();
            if (!LoginStatus.getLoginUser().isLogin()) {
                serverNameTxt.setText("未登录");
                // setFlags replaces every paint flag, so this underline stays until the bound
                // branch sets LINEAR_TEXT_FLAG in its place.
                serverNameTxt.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
                userNameTxt.setVisibility(View.GONE);
                wzkNameTxt.setVisibility(View.GONE);
                fightingLy.setVisibility(View.GONE);
                String html = "<font color='#ff0000'><u>未登录</u></font>，无法显示" + errorTitle;
                errorTxt.setText(Html.fromHtml(html));
                if (mAdapter != null) {
                    // Called for its effects: the pager is hidden, the error text shown and
                    // errorTitle reset; the returned list is not used.
                    getChanneData(false);
                }
            } else if (myInfoVar == null || myInfoVar.data == null || myInfoVar.data.pn == null) {
                serverNameTxt.setText("未绑定");
                serverNameTxt.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
                userNameTxt.setText(LoginStatus.getLoginUser().getUserName());
                userNameTxt.setVisibility(View.VISIBLE);
                wzkNameTxt.setVisibility(View.GONE);
                fightingLy.setVisibility(View.GONE);
                String html = "<font color='#ff0000'><u>未绑定</u></font>，无法显示" + errorTitle;
                errorTxt.setText(Html.fromHtml(html));
                if (mAdapter != null) {
                    getChanneData(false);
                }
            } else {
                userNameTxt.setText(myInfoVar.data.pn);
                fightingTxt.setText(myInfoVar.data.combat1000 + "");
                // zone indexes ZONE_STR directly, so it must lie within that array's bounds.
                serverNameTxt.setText(WotApi.ZONE_STR[myInfoVar.data.zone]);
                serverNameTxt.getPaint().setFlags(android.graphics.Paint.LINEAR_TEXT_FLAG);
                userNameTxt.setVisibility(View.VISIBLE);
                fightingLy.setVisibility(View.VISIBLE);
                wzkNameTxt.setVisibility(View.VISIBLE);
                String diy_combat = myInfoVar.data.diy_combat;
                // A non-empty diy_combat is shown with the remaining wot_wzk count in brackets;
                // otherwise the line is cleared and hidden.
                if (diy_combat != null && !diy_combat.equals("")) {
                    wzkNameTxt.setText(diy_combat + "(剩余" + myInfoVar.data.wot_wzk + ")");
                } else {
                    wzkNameTxt.setText("");
                    wzkNameTxt.setVisibility(View.GONE);
                }
                if(myInfoVar.data.player_face!=null&&!myInfoVar.data.player_face.equals("")){
                    // Both avatars get the same picture, so a later style switch in womenView
                    // keeps it.
                    Uri uri = Uri.parse(myInfoVar.data.player_face);
                    mAvatarImageView.setImageURI(uri);
                    womenImageView.setImageURI(uri);
                }
                // Rebuilding the list always restores pager visibility, but a new adapter is set
                // only after a login change or when the pager was hidden; otherwise the existing
                // adapter keeps its own list.
                if(mAdapter!=null){
                    // Read before getChanneData, which makes the pager visible again.
                    boolean wasHidden = mViewPager.getVisibility() != View.VISIBLE;
                    ArrayList<Channel> mData = getChanneData(true);
                    if(isUpdateUser || wasHidden){
                        mAdapter = new UserAdapter(getChildFragmentManager(), mData);
                        mViewPager.setAdapter(mAdapter);
                    }
                }

            }
            // Sits outside the three branches, so a login change is consumed by the next update
            // whichever state it lands in.
            if(isUpdateUser){
                isUpdateUser=false;
                channelScrollList.setItemSelected(0);
            }
        }
    }

    private void womenView(){
        boolean isWomen=false;
        // The alternate style needs a loaded config and a logged-in user; if either is missing, or
        // girl_auth is not 1, the default style applies.
        if(WotApplication.userCfgVar!=null&&LoginStatus.getLoginUser().isLogin()){
            if(WotApplication.userCfgVar.data.girl_auth==1){
                isWomen=true;
            }else{
                isWomen=false;
            }
        }
        // Both branches set the same views, so switching style in either direction leaves nothing
        // from the previous style.
        if(isWomen){
            womenImageView.setVisibility(View.VISIBLE);
            mAvatarImageView.setVisibility(View.GONE);
            topBg.setBackgroundResource(R.drawable.userinfo_bg_women);
            fightingLy.setBackgroundResource(R.drawable.fighting_bg_women);
            userNameTxt.setTextColor(0xFFEC4161);
            wzkNameTxt.setTextColor(0xFF782C3F);
            serverNameTxt.setTextColor(0xFF782C3F);
            fightingTitle.setTextColor(0xFFD4768E);
            fightingTxt.setTextColor(0xFFFFFFFF);
        }else{
            womenImageView.setVisibility(View.GONE);
            mAvatarImageView.setVisibility(View.VISIBLE);
            topBg.setBackgroundResource(R.drawable.userinfo_bg);
            fightingLy.setBackgroundResource(R.drawable.fighting_bg);
            userNameTxt.setTextColor(0xFFC1BFAB);
            wzkNameTxt.setTextColor(0xFFFF622B);
            serverNameTxt.setTextColor(0xFF999999);
            fightingTitle.setTextColor(0xFFF0B651);
            fightingTxt.setTextColor(0xFFFFDF9A);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration may repeat with each new view, but unregistering is tied to the fragment's
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With isBinding false, or a profile without pn, the same three tabs are built without player
     * parameters and the pager is hidden; otherwise each page gets pn and zone as query
     * parameters.
     */
    private ArrayList<Channel> getChanneData(boolean isBinding) {
        ArrayList<Channel> mChannelList = new ArrayList<>();
        // Resets the error title to the first tab's title, matching a list that starts on tab 0.
        errorTitle = "战绩";
        if (isBinding&&myInfoVar!=null&&myInfoVar.data!=null&&myInfoVar.data.pn!=null) {
            mChannelList.add(new Channel("战绩", "http://app.example/index.php?r=m/home&pn=" + myInfoVar.data.pn + "&zone=" + myInfoVar.data.zone, 1));
            mChannelList.add(new Channel("能力", "http://app.example/index.php?r=m/tanksAbility&pn=" + myInfoVar.data.pn + "&zone=" + myInfoVar.data.zone, 2));
            mChannelList.add(new Channel("数据", "http://app.example/index.php?r=m/BattleData&pn=" + myInfoVar.data.pn + "&zone=" + myInfoVar.data.zone, 3));
            mViewPager.setVisibility(View.VISIBLE);
            errorTxt.setVisibility(View.GONE);
        } else {
            mChannelList.add(new Channel("战绩", "http://app.example/index.php?r=m/home", 1));
            mChannelList.add(new Channel("能力", "http://app.example/index.php?r=m/tanksAbility", 2));
            mChannelList.add(new Channel("数据", "http://app.example/index.php?r=m/BattleData", 3));
            mViewPager.setVisibility(View.GONE);
            errorTxt.setVisibility(View.VISIBLE);
        }
        return mChannelList;
    }

    /**
     * Makes one WebViewFragment per tab from its channel url; FragmentStatePagerAdapter may
     * destroy off-screen pages and call getItem again to recreate them.
     */
    public class UserAdapter extends FragmentStatePagerAdapter {
        public ArrayList<Channel> mData;

        public UserAdapter(FragmentManager fm, ArrayList<Channel> data) {
            super(fm);
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            return WebViewFragment.newInstance(mData.get(position).url, null, false, false, true, false, true);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Replaces the list only; onViewCreated sets the adapter on the pager right after, and the
         * pager then reads the new size.
         */
        public void updateData(ArrayList<Channel> data) {
            mData = data;
        }
    }
}
