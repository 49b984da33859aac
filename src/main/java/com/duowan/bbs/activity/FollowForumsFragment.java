/*
 * Shows one user's followed forums as a single list, loading it in one request and reacting to
 * results that arrive as event-bus events. loadData asks ApiClient2 for the list of uid, and the
 * GetAttentionListEvent handler drops replies for other uids, sorts the forums by pvalue in
 * descending order and passes them to onDataLoaded. A tap opens the forum. On one's own list a
 * long press stores the row in position and attentionForum, then shows a menu whose confirm sends
 * a cancel request. The CancelAttentionEvent handler then removes that row, opens the login screen
 * or shows an error.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.FollowForumsAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.event.CancelAttentionEvent;
import com.duowan.bbs.event.GetAttentionListEvent;
import com.duowan.bbs.event.SignEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FollowForumsFragment extends BaseRecyclerViewFragment<GetAttentionListVar.AttentionForum> {
    public static FollowForumsFragment newInstance() {
        return new FollowForumsFragment();
    }
    private static final int RC_LOGIN = 1;
    /**
     * Read from the "com.duowan.bbs.UID" argument; it stays 0 without arguments, and the analytics
     * code then reports the logged-in user's id instead.
     */
    private int uid;
    /**
     * Together with attentionForum, this holds the row last tapped or long-pressed; the cancel
     * handler removes this position, so both must be set before onDelete runs.
     */
    private int position;
    /**
     * Shown while a cancel request is pending and dismissed by any CancelAttentionEvent, even one
     * for another forum.
     */
    private ProgressDialogFragment dialogFragment;
    private GetAttentionListVar.AttentionForum attentionForum;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
        }
        // Arguments are read before super.onViewCreated, so uid is already set if the base class
        // loads data there.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new FollowForumsAdapter(getActivity(), new FollowForumsAdapter.OnForumClickListener() {
            @Override
            public void onClick(int position, GetAttentionListVar.AttentionForum mAttentionForum) {
                FollowForumsFragment.this.position = position;
                attentionForum = mAttentionForum;
                AttentionActivity.start(getActivity(), mAttentionForum.fid);

                String statEvent;
                // A positive uid that differs from the logged-in id means another user's list; uid
                // 0 or the user's own id picks the own-list event name.
                if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId() ) {
                    statEvent = "TA\u5173\u6ce8\u7684\u7248\u5757\u9875_\u70b9\u51fb\u7248\u5757";
                } else {
                    statEvent = "\u6211\u5173\u6ce8\u7684\u7248\u5757\u9875_\u70b9\u51fb\u7248\u5757";
                }
                // For example, uid 0 with logged-in id 42 reports "42", while uid 7 reports "7".
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), statEvent, new HashMap<String, String>() {{
                    put("uid", String.valueOf(finalUid));
                    put("fid", String.valueOf(attentionForum.fid));
                }});
            }

            @Override
            public void onLongClick(int position, GetAttentionListVar.AttentionForum mAttentionForum) {
                // Only uid 0 or below allows un-following; a positive uid, even one equal to the
                // user's own id, ignores long presses.
                if (uid <= 0) {
                    FollowForumsFragment.this.position = position;
                    attentionForum = mAttentionForum;
                    onDelete();
                    final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                    MobclickAgent.onEvent(getContext(), "\u6211\u5173\u6ce8\u7684\u7248\u5757\u9875_\u957f\u6309\u7248\u5757", new HashMap<String, String>() {{
                        put("uid", String.valueOf(finalUid));
                        put("fid", String.valueOf(attentionForum.fid));
                    }});
                }
            }
        });
    }

    @Override
    public int getPageSize() {
        // loadData ignores the page and fetches the whole list, so the page size is set to the
        // largest int.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData(int page, boolean isFromCache) {
        ApiClient2.getAttentionList(uid);
    }

    public void onEventMainThread(GetAttentionListEvent event) {
        // Every list reply reaches this handler, including the reload with uid 0 after a cancel,
        // so replies for another uid are dropped, as are replies after the fragment has left its
        // activity.
        if (event.req.uid != uid || getActivity() == null) {
            return;
        }
        ArrayList<GetAttentionListVar.AttentionForum> data = null;
        if (event.isSuccess()) {
            data = event.rsp.Variables.forumlist;
            ((FollowForumsAdapter) adapter).setPlevelSetting(event.rsp.Variables.plevel_setting);
            if (data != null && data.size() > 0) {
                // Subtracting pvalues gives a descending order: pvalues 3, 10, 7 become 10, 7, 3.
                Collections.sort(data, new Comparator<GetAttentionListVar.AttentionForum>() {
                    @Override
                    public int compare(GetAttentionListVar.AttentionForum lhs, GetAttentionListVar.AttentionForum rhs) {
                        return rhs.pvalue - lhs.pvalue;
                    }
                });
            }
        }
        // On failure data stays null; the login flag is read only when a response body exists.
        onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), 1, data, TYPE_PAGE);
    }

    public void onEventMainThread(SignEvent event) {
        if (getActivity() != null && event.isSuccess()) {
            ((FollowForumsAdapter) adapter).signForum(event.rsp.Variables.signdata.gameid);
        }
    }

    public void onEventMainThread(CancelAttentionEvent event) {
        if (dialogFragment != null) {
            dialogFragment.dismissDialog();
        }
        if (getActivity() == null) {
            return;
        }
        boolean isThis = false;
        // Events whose fids do not include the stored forum's fid are ignored.
        for (int i = 0; i < event.req.fids.length; i++) {
            if (event.req.fids[i] == attentionForum.fid) {
                isThis = true;
                break;
            }
        }
        if (!isThis) {
            return;
        }
        if (event.isSuccess()) {
            // The row is removed locally, then the own list is reloaded; another user's list is
            // left as it is.
            if (uid <= 0 || uid == LoginStatus.getLoginUser().getUserId()) {
                removeData(position);
                ApiClient2.getAttentionList(0);
            }
        } else if (event.rsp != null && event.rsp.needLogin()) {
            // The order of checks matters: a login request comes first, then the server's own
            // message, and only then the generic failure text.
            Intent intent = LoginController.getLoginIntent(getActivity());
            startActivityForResult(intent, RC_LOGIN);
        } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
            AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        } else {
            AppToast.makeText(getActivity(), R.string.attention_cancel_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirming the popup shows the progress dialog, sends a cancel request for the single stored
     * fid and records a stat event; dismissing it does nothing.
     */
    private void onDelete() {
        DeletePopupMenu menu = new DeletePopupMenu(getActivity(), getString(R.string.un_follow), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                ApiClient2.cancelAttentionForums(new int[]{attentionForum.fid});
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), "\u6211\u5173\u6ce8\u7684\u7248\u5757\u9875_\u53d6\u6d88\u5173\u6ce8\u7248\u5757", new HashMap<String, String>() {{
                    put("uid", String.valueOf(finalUid));
                    put("fid", String.valueOf(attentionForum.fid));
                }});
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        menu.show();
    }
}
