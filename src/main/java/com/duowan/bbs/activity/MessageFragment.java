/*
 * Lists the user's chat conversations on top of BaseRecyclerViewFragment. loadData asks ApiClient2
 * for a page, and the answer comes back as a GetChatListEvent, which is passed to onDataLoaded and
 * also sets the adapter's system-message count. The header shows a back button only inside
 * UserMessagesActivity, and a login change reloads the first page or shows the error state.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.MessageAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.event.GetChatListEvent;
import com.duowan.bbs.login.LoginUserChangedEvent;

import java.util.ArrayList;

public class MessageFragment extends BaseRecyclerViewFragment {

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new MessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The bottom margin equals the main tab height, so the list is not covered by the main
        // screen's tab bar.
        lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_height));
    }

    @Override
    public void addHeaderView() {
        super.addHeaderView();
        LayoutInflater.from(getActivity()).inflate(R.layout.message_title_bar_view, headerView, true);
        View backView = headerView.findViewById(R.id.iv_back);
        // Inside UserMessagesActivity the back button finishes that activity; in any other host it
        // is hidden.
        if (getActivity() instanceof UserMessagesActivity) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }
        headerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        ApiClient2.getChatList(pageIndex, readCache);
    }

    public void onEventMainThread(GetChatListEvent event) {
        // The event can arrive after the fragment has left its activity; it is then ignored.
        if (getActivity() == null) {
            return;
        }
        // Stays null on failure, so onDataLoaded gets no items.
        ArrayList<GetChatListVar.ChatListItem> chatList = null;
        if (event.isSuccess()) {
            chatList = event.rsp.Variables.rs;
        }
        // The notice count is applied whenever a response body exists, even if the request failed.
        if (event.rsp != null && event.rsp.Variables != null) {
            ((MessageAdapter) adapter).setSystemMessageCount(event.rsp.Variables.newnotice);
        }
        // needLogin lets the base class tell a login problem apart from other failures; req.start
        // gives the position of the page loaded.
        onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(),
                event.req.start, chatList, TYPE_CURSOR);
    }

    @Override
    public void onEventMainThread(LoginUserChangedEvent event) {
        // A new login reloads from the first page without the cache; a logout shows the error
        // state.
        if (event.loginUser.isLogin()) {
            loadData(0, false);
        } else {
            setLoadingState(STATE_ERROR);
        }
    }

}
