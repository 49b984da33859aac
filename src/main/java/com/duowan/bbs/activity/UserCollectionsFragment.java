/*
 * Lists the logged-in user's favourite threads in a paged recycler view and lets the user remove
 * one with a long press. Clicks and long presses store the touched position and item in fields,
 * and the long press opens a confirm menu whose action shows a progress dialog and asks the API to
 * unfavour that thread. Results arrive as bus events on the main thread: list pages go to
 * onDataLoaded, and a favour result reloads the first page, removes the remembered row or reports
 * the failure. Click, long press and unfavour are each logged to analytics.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserCollectionAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.GetMyCollectionsEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户收藏列表
 */
public class UserCollectionsFragment extends BaseRecyclerViewFragment {
    /**
     * Request code for the login screen opened when unfavouring needs the user to log in.
     */
    private static final int RC_LOGIN = 1;
    /**
     * Position and item of the last touched row; the favour result handler compares the response
     * tid with this item to decide which row to remove.
     */
    private int position;
    private GetUserCollectionsVar.CollectionItem collectionItem;
    /**
     * Progress dialog for a pending unfavour; closed whenever any favour event arrives.
     */
    private ProgressDialogFragment dialogFragment;
    public static UserCollectionsFragment newInstance() {
        return new UserCollectionsFragment();
    }
    /**
     * Items per page from the last successful list response; 0 until one arrives.
     */
    private int pageSize;

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserCollectionAdapter(getActivity(), new UserCollectionAdapter.OnCollectionClickListener() {
            @Override
            public void onClick(int position, final GetUserCollectionsVar.CollectionItem collectionItem) {
                UserCollectionsFragment.this.position = position;
                UserCollectionsFragment.this.collectionItem = collectionItem;
                ThreadActivity.start(getActivity(), collectionItem.tid);
                MobclickAgent.onEvent(getContext(), "我的收藏页_点击收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                        put("tid", String.valueOf(collectionItem.tid));
                    }
                });
            }

            @Override
            public void onLongClick(int position, final GetUserCollectionsVar.CollectionItem collectionItem) {
                UserCollectionsFragment.this.position = position;
                UserCollectionsFragment.this.collectionItem = collectionItem;
                // The fields are set before onDelete so the confirm action and the later result
                // refer to this row.
                onDelete();
                MobclickAgent.onEvent(getContext(), "我的收藏页_长按收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                        put("tid", String.valueOf(collectionItem.tid));
                    }
                });
            }
        });
    }

    @Override
    public void loadData(int currentPage, boolean readCache) {
        ApiClient2.getUserCollectionList(0, currentPage, readCache);
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }


    /**
     * On failure the list stays null and pageSize keeps its old value; the login flag is only true
     * when a response body exists and asks for login.
     */
    public void onEventMainThread(GetMyCollectionsEvent event) {
        if (getActivity() != null) {
            ArrayList<GetUserCollectionsVar.CollectionItem> list = null;
            if (event.isSuccess()) {
                list = event.rsp.Variables.list;
                pageSize = event.rsp.Variables.perpage;
            }
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, list, TYPE_PAGE);
        }
    }

    public void onEventMainThread(FavorThreadEvent event) {
        // The dialog is closed before the activity check, so it closes even when the fragment has
        // been detached.
        if(dialogFragment != null){
            dialogFragment.dismissDialog();
        }
        if (getActivity() != null) {
            if (event.isSuccess()) {
                // A successful favour reloads page 0 without cache; a successful unfavour removes
                // a row only when its tid matches the remembered item, so results for other
                // threads leave the list as is.
                if (event.req.favor) {
                    loadData(0, false);
                } else if (collectionItem != null && event.req.tid == collectionItem.tid) {
                    removeData(position);
                }
            } else if (!event.req.favor) {
                if (collectionItem != null && event.req.tid == collectionItem.tid) {
                    if (event.rsp != null && event.rsp.needLogin()) {
                        Intent intent = LoginController.getLoginIntent(getActivity());
                        startActivityForResult(intent, RC_LOGIN);
                    } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                        AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    } else if (event.e != null) {
                        AppToast.makeText(getActivity(), "取消收藏失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the confirm menu for the row stored by the last long press.
     */
    private void onDelete() {
        DeletePopupMenu deletePopupMenu = new DeletePopupMenu(getActivity(), getString(R.string.cancel_favour), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                // Reads collectionItem when the user confirms, not when the menu was built.
                ApiClient2.favorThread(collectionItem.tid, false);
                MobclickAgent.onEvent(getContext(), "我的收藏页_取消收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                        put("tid", String.valueOf(collectionItem.tid));
                    }
                });
            }
        }, new PopupWindow.OnDismissListener() {

            public void onDismiss() {
            }
        });
        deletePopupMenu.show();
    }
}
