/*
 * Discovery tab with entries for finding teammates, the ranking page, the custom-name screen and
 * an activity page. Each entry is routed through onClick by view id. The "hot" marker starts from
 * WotApplication.hotTxtVisibility when the view is built. It is cleared and saved when a logged-in
 * user opens the custom screen, and the marker in MainActivity is hidden too so both stay in step.
 */
package com.dalritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;

public class DiscoveryFragment extends BaseFragment {
    private FrameLayout findFighting;
    private FrameLayout ranking;
    private TextView backView;
    public TextView hotTxt;
    private FrameLayout lyActivity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discovery, container, false);

        initView(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_fighting:
                // 找战友
                Intent fightingIntent = new Intent(getContext(), FindFightingActivity.class);
                startActivity(fightingIntent);
                break;
            case R.id.discovery_back:
                ((MainActivity) getActivity()).goHomeView();
                break;
            case R.id.ranking:
                // The ranking page opens with its last flag set to true, unlike the activity page,
                // and the click is counted.
                startWebView(WotApi.RANK_URL, R.string.rank_title, true);

                WotApplication.reportTimesEvent(WotApplication.FINDRANK_CLICK);
                break;
            case R.id.custom_fighting_ly:
            	// A logged-out user is sent to login instead, and the marker is left as it was.
            	if (!LoginStatus.getLoginUser().isLogin()) {
                    Intent loginIntent = LoginController.getLoginIntent(getActivity());
                    startActivity(loginIntent);
            	} else {
            		Intent diyIntent = new Intent(getContext(), MyPropActivity.class);
            		startActivity(diyIntent);
            		
            		// Saves GONE first, then applies the shared value to this fragment's marker
            		// and to the one in MainActivity, so it stays hidden after a restart.
            		WotApplication.setHotTxtVisibility(View.GONE);
            		hotTxt.setVisibility(WotApplication.hotTxtVisibility);
            		
                	((MainActivity) getActivity()).hotTxt.setVisibility(WotApplication.hotTxtVisibility);
            	}
                break;
            case R.id.activity_ly:
            	// Opens the activity page with the action bar but passes false for
            	// showActionBarMore and for the last flag.
            	WebViewActivity.start(getActivity(), WotApi.ACTIVITY_URL, getString(R.string.activity), true, false, true, false);
            	break;
            default:
                break;
        }
    }

    private void startWebView(String url, int titleStrId, boolean isRef) {
        // Opens a page with the action bar and its "more" menu shown; the remaining two flags are
        // passed as true and isRef.
        WebViewActivity.start(getActivity(), url, getString(titleStrId), true, true, true, isRef);
    }

    private void initView(View rootView) {
        findFighting = (FrameLayout) rootView.findViewById(R.id.find_fighting);
        ranking = (FrameLayout) rootView.findViewById(R.id.ranking);
        lyActivity = (FrameLayout) rootView.findViewById(R.id.activity_ly);
        backView = (TextView)rootView.findViewById(R.id.discovery_back);
        hotTxt=(TextView)rootView.findViewById(R.id.hot_txt);
        
        // This entry gets its listener without a stored field, since only its id is needed in
        // onClick.
        rootView.findViewById(R.id.custom_fighting_ly).setOnClickListener(this);
        backView.setOnClickListener(this);
        findFighting.setOnClickListener(this);
        ranking.setOnClickListener(this);
        lyActivity.setOnClickListener(this);

        // The marker starts from the shared state, so a push that arrived earlier is already
        // reflected here.
        hotTxt.setVisibility(WotApplication.hotTxtVisibility);
    }
}
