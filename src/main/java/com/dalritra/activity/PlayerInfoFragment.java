/*
 * Shows a player's profile header above a ViewPager of three web pages for that player, with a tab
 * strip kept in step with the pager. onCreateView links the tab strip and pager both ways, then
 * initView registers on the EventBus, requests the player's info and fills in the name and server.
 * The header stays hidden until the GetPlayerInfoEvent reply, success or failure. onViewCreated
 * builds the channel list from the pn and zone arguments and attaches it to the pager and tab
 * strip. The registration is removed in onDestroy.
 */
package com.dalritra.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritra.R;
import com.dalritra.api.WotApi;
import com.dalritra.event.GetPlayerInfoEvent;
import com.dalritra.view.Channel;
import com.dalritra.view.ChannelScrollListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PlayerInfoFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager mViewPager;
    private ChannelScrollListView mChannelScrollList;
    private PlayerInfoAdapter mAdapter;

    private SimpleDraweeView playerAvatar; // 男玩家头像
    private SimpleDraweeView womenImageView; // 女玩家头像
    private TextView playerBack; // 返回
    private TextView fightingTxt;
    private TextView wzkNameTxt; // 自定义名字
    private TextView playerNameTxt; // 玩家昵称
    private TextView serverNameTxt; // 服务器昵称
    private TextView fightingTitle; // 战斗力标题
    private LinearLayout topBg;
    private LinearLayout fightingLy;


    public static PlayerInfoFragment newInstance(Bundle mBundle) {
        PlayerInfoFragment playerInfoFragment = new PlayerInfoFragment();
        playerInfoFragment.setArguments(mBundle);
        return playerInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_info, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.player_view_pager);

        mChannelScrollList = (ChannelScrollListView) view.findViewById(R.id.player_channel_scroll_list);
        mChannelScrollList.isUserTab = true;
        // A tapped tab moves the pager, and the page listener below moves the tab on a swipe, so
        // each control follows the other.
        mChannelScrollList.setOnSelectedItemChangedListener(new ChannelScrollListView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int position) {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mChannelScrollList != null) {
                    mChannelScrollList.setItemSelected(position);
                }
            }
        });
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String pn = getArguments().getString("pn");
        int zone = getArguments().getInt("zone");
        ArrayList<Channel> mData = getChanneData(pn, zone);
        // An adapter kept from an earlier view gets the new list instead of being replaced.
        if (mAdapter == null) {
            mAdapter = new PlayerInfoAdapter(getChildFragmentManager(), mData);
        } else {
            mAdapter.updateData(mData);
        }
        // With three pages, a limit of 2 keeps every page alive whichever one is selected, so the
        // web pages are not rebuilt when switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mChannelScrollList.setData(mData);
    }

    private void initView(View view) {
        EventBus.getDefault().register(this);
        String pn = getArguments().getString("pn");
        int zone = getArguments().getInt("zone");
        WotApi.getPlayerInfo(pn, zone);
        TextView titleTxt = (TextView) view.findViewById(R.id.title_txt);
        playerNameTxt = (TextView) view.findViewById(R.id.player_name_txt);
        serverNameTxt = (TextView) view.findViewById(R.id.server_name_txt);
        // zone is used directly as an index into ZONE_STR, so it must lie within that array's
        // bounds.
        serverNameTxt.setText(WotApi.ZONE_STR[zone]);

        playerNameTxt.setText(pn);
        titleTxt.setText(pn);

        playerAvatar = (SimpleDraweeView) view.findViewById(R.id.player_avatar);
        womenImageView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar_women);
        playerBack = (TextView) view.findViewById(R.id.player_back);
        fightingTxt = (TextView) view.findViewById(R.id.fighting_txt);
        wzkNameTxt = (TextView) view.findViewById(R.id.wzk_name_txt);
        fightingTitle = (TextView) view.findViewById(R.id.fighting_title);
        topBg = (LinearLayout) view.findViewById(R.id.top_bg);
        fightingLy = (LinearLayout) view.findViewById(R.id.fighting_ly);
        playerBack.setOnClickListener(this);
        // Hidden until the player info reply arrives, so the header never shows without its data.
        topBg.setVisibility(View.GONE);
    }

    public void onEventMainThread(GetPlayerInfoEvent event) {
        if (event.isSuccess()) {
            Log.v("uri", String.valueOf(event.rsp.data.player_face));
            // Both avatar views get the same image; womenView decides which one is visible.
            if(event.rsp.data.player_face != null && !event.rsp.data.player_face.equals("")){
                Uri uri =Uri.parse(event.rsp.data.player_face);
                playerAvatar.setImageURI(uri);
                womenImageView.setImageURI(uri);
            }
            fightingTxt.setText(event.rsp.data.combat1000 + "");
            String diy_combat = event.rsp.data.diy_combat;
            // The custom name line is only filled when diy_combat is non-empty, showing it with
            // the remaining count, e.g. "名字(剩余3)".
            if (diy_combat != null && !diy_combat.equals("")) {
                wzkNameTxt.setText(diy_combat + "(剩余" + event.rsp.data.wot_wzk + ")");
            }
            // girl_auth equal to 1 switches to the alternate styling; any other value keeps the
            // layout's default styling, since nothing is reset.
            womenView(event.rsp.data.girl_auth == 1);
        } else {
            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
        }
        // Shown after both success and failure, so the header appears even when the request fails.
        topBg.setVisibility(View.VISIBLE);
    }

    private void womenView(boolean isWomen) {
        if (isWomen) {
            womenImageView.setVisibility(View.VISIBLE);
            playerAvatar.setVisibility(View.GONE);
            topBg.setBackgroundResource(R.drawable.userinfo_bg_women);
            fightingLy.setBackgroundResource(R.drawable.fighting_bg_women);
            playerNameTxt.setTextColor(0xffec4161);
            wzkNameTxt.setTextColor(0xff782c3f);
            serverNameTxt.setTextColor(0xff782c3f);
            fightingTitle.setTextColor(0xffd4768e);
            fightingTxt.setTextColor(0xffffffff);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_back:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Builds the three tabs, each pointing at a page with pn and zone as query parameters; the
     * list order fixes the tab and page order.
     */
    private ArrayList<Channel> getChanneData(String pn, int zone) {
        ArrayList<Channel> mChannelList = new ArrayList<>();

        Channel zhanjiChannel = new Channel("战绩", "http://stats.example/index.php?r=m/home&pn=" + pn + "&zone=" + zone, 1);
        mChannelList.add(zhanjiChannel);
        Channel nengliChannel = new Channel("能力", "http://stats.example/index.php?r=m/tanksAbility&pn=" + pn + "&zone=" + zone, 2);
        mChannelList.add(nengliChannel);
        Channel shujuChannel = new Channel("数据", "http://stats.example/index.php?r=m/BattleData&pn=" + pn + "&zone=" + zone, 3);
        mChannelList.add(shujuChannel);
        return mChannelList;
    }
    /**
     * Static, so it holds no reference to the fragment; each page is a WebViewFragment for its
     * channel's url, created on demand by the state adapter.
     */
    public static class PlayerInfoAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Channel> mData;

        public PlayerInfoAdapter(FragmentManager fragmentManager, ArrayList<Channel> data) {
            super(fragmentManager);
            this.mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            return WebViewFragment.newInstance(mData.get(position).url, null, false, false, true, false, false);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        public void updateData(ArrayList<Channel> data) {
            this.mData = data;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initView.
        EventBus.getDefault().unregister(this);
    }

}
