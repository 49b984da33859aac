/*
 * Lists reply items for the user whose id arrives in the fragment arguments under
 * UserThreadsActivity.UID, paged through the shared recycler fragment. loadData requests a page
 * for that uid, and the event handler accepts only responses whose request uid matches, so pages
 * loaded for another user's list are dropped. Tapping a reply opens its thread and logs an
 * analytics event named either for another user's page or for the current user's own.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserRepliesAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.event.GetMyRepliesEvent;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UserRepliesFragment extends BaseRecyclerViewFragment {
    private int uid;
    private int pageSize;

    public static UserRepliesFragment newInstance() {
        return new UserRepliesFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserRepliesAdapter(getActivity(), new UserRepliesAdapter.OnReplyClickListener() {
            @Override
            public void onClick(final GetUserRepliesVar.UserReplyItem replyItem) {
                ThreadActivity.start(getActivity(), replyItem.tid);
                String eventID;
                // A positive uid other than the logged-in user's means another user's page; 0 or
                // the own id count as the user's own.
                if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                    eventID = "TA的帖子页_点击回复";
                } else {
                    eventID = "我的帖子页_点击回复";
                }
                // uid 0 is logged with the logged-in user's id; for example uid 0 with logged-in
                // id 42 logs "42".
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), eventID, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(finalUid));
                        put("fid", String.valueOf(replyItem.tid));
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // uid is assigned before super.onViewCreated runs, so it is already set for anything that
        // call does.
        uid = getArguments().getInt(UserThreadsActivity.UID);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int currentPage, boolean readCache) {
        ApiClient2.getUserReplyList(uid, currentPage, readCache);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    /**
     * On failure the list is null; the login flag is true only when a response body exists and
     * asks for login.
     */
    public void onEventMainThread(GetMyRepliesEvent event) {
        if (getActivity() != null && event.req.uid == uid) {
            ArrayList<GetUserRepliesVar.UserReplyItem> list = null;
            if (event.isSuccess()) {
                list = event.rsp.Variables.data;
                pageSize = event.rsp.Variables.perpage;
            }
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, list, TYPE_PAGE);
        }
    }
}
