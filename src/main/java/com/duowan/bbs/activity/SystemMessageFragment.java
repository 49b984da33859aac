/*
 * Shows the system notice list on top of BaseRecyclerViewFragment. The base class calls loadData,
 * the result arrives as a GetMessageEvent, and it is passed back through onDataLoaded, while
 * getAdapter supplies the adapter. Add-friend results received while the fragment is attached are
 * reported as toasts.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.SystemMessageAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetMessageListVar;
import com.duowan.bbs.event.AddFriendEvent;
import com.duowan.bbs.event.GetMessageEvent;
import com.duowan.bbs.widget.AppToast;

import java.util.ArrayList;

public class SystemMessageFragment extends BaseRecyclerViewFragment {

    public static SystemMessageFragment newInstance() {

        return new SystemMessageFragment();
    }

    @Override
    public SystemMessageAdapter getAdapter() {
        return new SystemMessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.background);
    }

    @Override
    public int getPageSize() {
        // The largest int is used as the page size, and loadData ignores pageIndex, so every
        // request fetches the whole notice list.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        ApiClient2.getSystemMessageList(readCache);
    }

    public void onEventMainThread(GetMessageEvent event) {
        // Events that arrive while the fragment is detached are dropped.
        if (getActivity() != null) {
            ArrayList<GetMessageListVar.SystemMessage> messageList = null;

            if (event.isSuccess()) {
                messageList = event.rsp.Variables.noticelist;
            }
            // On failure, messageList stays null. needLogin is checked only when a response
            // exists, and the result is always reported as page 0 of TYPE_PAGE.
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), 0, messageList, TYPE_PAGE);
        }
    }

    public void onEventMainThread(AddFriendEvent event) {
        // Three toast cases: success shows the server message; failure shows the server message
        // when the response, its Message and the text are all present; otherwise a fixed failure
        // text appears.
        if (getActivity() != null) {
            if (event.isSuccess()) {
                AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
            } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else {
                AppToast.makeText(getActivity(), "加好友失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
