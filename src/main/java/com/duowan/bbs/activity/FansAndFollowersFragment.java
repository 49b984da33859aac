/*
 * Lists the fans or followed users of one user in the recycler view of BaseRecyclerViewFragment,
 * loading pages through ApiClient2 and receiving them as GetMySubscribeListEvent. Tapping a row
 * opens that user's profile. Long-pressing opens a DeletePopupMenu whose action sends an unfollow
 * request, and the resulting SubscribeUserEvent removes the row or reports the error. The row
 * picked last is kept in subscribeUser and position, which the unfollow handler compares against
 * the event.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.FansAndFollowersAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.event.GetMySubscribeListEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FansAndFollowersFragment extends BaseRecyclerViewFragment {

    /**
     * Values of the TYPE argument, also sent to the API as the list type.
     */
    public static final String FANS = "follower";
    public static final String FOLLOWERS = "following";

    private static final int RC_LOGIN = 1;

    /**
     * Set on each row click or long-press, and read later, when the unfollow result arrives, to
     * find the row to remove.
     */
    private GetUserSubscribeListVar.SubscribeUser subscribeUser;
    private int position;
    private ProgressDialogFragment dialogFragment;

    private int uid;
    private String type;

    public FansAndFollowersFragment() {
    }

    public static FansAndFollowersFragment newInstance() {
        return new FansAndFollowersFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // Arguments are read when the fragment attaches; without arguments, uid stays 0 and
            // type stays null.
            uid = getArguments().getInt(FansAndFollowersActivity.UID);
            type = getArguments().getString(FansAndFollowersActivity.TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new FansAndFollowersAdapter(getActivity(), type, new FansAndFollowersAdapter.OnUserClickListener() {
            @Override
            public void onClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser) {
                FansAndFollowersFragment.this.subscribeUser = subscribeUser;
                FansAndFollowersFragment.this.position = position;
                UserCenterActivity.start(getActivity(),subscribeUser.uid);

                // A uid of 0 is reported as the logged-in user's id; the event name depends on
                // whether this is the fans list or the followed list.
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), type.equals(FANS) ? "我的粉丝_点击用户" : "我的关注_点击用户", new HashMap<String, String>() {
                    // uid: 当前页面的用户的id
                    // click_uid：被点击的用户的id
                    {put("uid", String.valueOf(finalUid));
                        put("click_uid", String.valueOf(subscribeUser.uid));}
                });
            }

            @Override
            public void onLongClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser) {
                FansAndFollowersFragment.this.subscribeUser = subscribeUser;
                FansAndFollowersFragment.this.position = position;
                // The popup is offered on every long-press, but the result handler removes rows
                // only on the signed-in user's own followed list.
                onDelete();

                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), "我的关注页_长按用户", new HashMap<String, String>() {
                    // uid: 当前页面的用户的id
                    // longclick_uid：被长按的用户的id
                    {put("uid", String.valueOf(finalUid));
                        put("longclick_uid", String.valueOf(subscribeUser.uid));}
                });
            }
        });
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        // Results come back through onEventMainThread(GetMySubscribeListEvent), not as a return
        // value.
        ApiClient2.getMySubscriberList(uid,type,pageIndex, readCache);
    }

    public void onEventMainThread(GetMySubscribeListEvent event) {
        if (getActivity() != null) {
            ArrayList<GetUserSubscribeListVar.SubscribeUser> userList = null;
            if (event.isSuccess()){
                userList = event.rsp.Variables.list;
            }
            // The base class receives a null list on failure, together with whether the response
            // asks for login and the page index of the request.
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, userList, TYPE_PAGE);
        }
    }

    public void onEventMainThread(SubscribeUserEvent event) {
        // The progress dialog from the unfollow action is closed for every subscribe event, before
        // any of the checks below.
        if (dialogFragment != null) {
            dialogFragment.dismissDialog();
        }
        // Only the signed-in user's own followed list reacts: uid must be 0 or equal to the
        // logged-in id, and type must be FOLLOWERS. For example, viewing user 7's list while
        // logged in as 42 changes nothing.
        if (getActivity() != null && (uid == 0 || (LoginStatus.getLoginUser().isLogin() && uid == LoginStatus.getLoginUser().getUserId())) && type.equals(FOLLOWERS)) {
            if (event.isSuccess()) {
                // "on" is a follow and "del" an unfollow; a follow reloads page 0 without the
                // cache, while an unfollow removes the stored row only if the event's uid matches
                // the remembered user.
                if (event.req.isSubscribe.equals("on")) {
                    // 关注用户后刷新数据
                    loadData(0, false);
                } else {
                    // 取消关注后 移除此用户
                    if (event.req.uid == subscribeUser.uid) {
                        removeData(position);
                    }
                }
            } else if (event.req.isSubscribe.equals("del") && event.req.uid == subscribeUser.uid) {

                // A failed unfollow first checks whether login is required and opens the login
                // screen with RC_LOGIN; otherwise it shows the server message or a fixed fallback.
                if (event.rsp != null && event.rsp.needLogin()) {
                    Intent intent = LoginController.getLoginIntent(getActivity());
                    startActivityForResult(intent, RC_LOGIN);
                } else if (event.rsp != null&& event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else {
                    AppToast.makeText(getActivity(), R.string.attention_cancel_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onDelete() {
        DeletePopupMenu deletePopupMenu = new DeletePopupMenu(getActivity(), getString(R.string.un_follow), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                // The dialog is kept in a field so that the SubscribeUserEvent handler can close
                // it.
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                // Uses the subscribeUser remembered from the long-press that opened this popup.
                ApiClient2.subscriberUser(subscribeUser.uid,"del");

                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), "我的关注页_取消关注用户", new HashMap<String, String>() {
                    // uid: 当前页面的用户的id
                    // subscribe_uid：被关注的用户的id
                    {put("uid", String.valueOf(finalUid));
                        put("subscribe_uid", String.valueOf(subscribeUser.uid));}
                });
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        deletePopupMenu.show();
    }
}
