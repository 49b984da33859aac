/*
 * Shows a paged one-to-one chat with another user and lets the logged-in user send messages to
 * them. The conversation ids and name come from fragment arguments. loadData requests a page
 * through ApiClient2, and the reply comes back as a GetChatEvent handled on the main thread, which
 * reverses the items and passes them to the base class. Sending builds a ChatItem from the
 * footer's input box and posts it through ApiClient2.chatUser. The item is added to the list only
 * when the matching ChatUserEvent reports success. A layout listener tracks whether the soft
 * keyboard is up, and the list's touch listener reads that flag to dismiss it.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.ChatAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.ChatUserEvent;
import com.duowan.bbs.event.GetChatEvent;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChatFragment extends BaseRecyclerViewFragment{
    private int yyuid;
    private int bbsuid;
    private int msgid;
    private String username;
    /**
     * Total message count from the last successful page load; it stays 0 until one arrives, and
     * getDataTotalCount reports it.
     */
    private int totalChatCount;
    private EditText chatEditText;
    private Button chatButton;
    /**
     * Last keyboard state seen by the layout listener; it is compared on each layout pass and read
     * by the list's touch listener.
     */
    private boolean isKeyboardShowed;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // All conversation values come from arguments, so getArguments must be non-null; a missing
        // int key yields 0.
        yyuid = getArguments().getInt("com.duowan.bbs.yyuid");
        bbsuid = getArguments().getInt("com.duowan.bbs.bbsuid");
        msgid = getArguments().getInt("com.duowan.bbs.msgid");
        username = getArguments().getString("com.duowan.bbs.username");

        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.chat_bg_color);
        setRefreshable(false);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                // The keyboard shrinks the visible frame: a 1920 px root with an 800 px keyboard
                // gives a difference of 800, above 1920/4 = 480, so it counts as shown, while a
                // small inset stays below 480.
                int heightDifference = screenHeight - (r.bottom - r.top);
                boolean visible = heightDifference > screenHeight / 4;
                // Acting only on a change scrolls the list once per keyboard opening instead of on
                // every layout pass.
                if (isKeyboardShowed != visible) {
                    isKeyboardShowed = visible;
                    if (isKeyboardShowed) {
                        scrollToBottom();
                    }
                }

            }
        });

        view.findViewById(R.id.recycler_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isKeyboardShowed) {
                    hideSoftInput();
                }
                // Returning false leaves the touch to the list, so it still scrolls while the
                // keyboard is being dismissed.
                return false;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new ChatAdapter(getActivity());
    }

    @Override
    public void addFooterView() {
        super.addFooterView();
        // attachToRoot is true, so the returned view is footerView itself and the lookups below
        // search the footer.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.chat_box_view, footerView, true);
        chatEditText = (EditText)view.findViewById(R.id.et_chat);
        chatEditText.addTextChangedListener(textWatcher);
        chatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMsg();
                    handled = true;
                }
                return handled;
            }
        });
        chatButton = (Button)view.findViewById(R.id.btn_send);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsg();
            }
        });
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    private TextWatcher textWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The send button is enabled only while the box holds text; clearing the box in
            // sendMsg turns it off again.
            if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
                chatButton.setEnabled(true);
            } else {
                chatButton.setEnabled(false);
            }
        }
    };

    @Override
    public void loadData(int msgid, boolean readCache) {
        // The msgid parameter, not the field, is the page cursor here; the result arrives later as
        // a GetChatEvent.
        ApiClient2.getChat(yyuid, bbsuid, msgid, readCache);
    }

    @Override
    public int getDataTotalCount() {
        return totalChatCount;
    }

    public void onEventMainThread(GetChatEvent event) {
        if (getActivity() == null) {
            return;
        }

        // Stays null on failure, so onDataLoaded receives no items.
        ArrayList<GetChatVar.ChatItem> chatItems = null;
        if (event.isSuccess()) {
            chatItems = event.rsp.Variables.rs.dailogMsgList;
            totalChatCount = event.rsp.Variables.rs.dailogMsgNum;
        }
        if (chatItems != null) {
            // Reversing flips the server's order before the items go into the vertical,
            // non-reversed list.
            Collections.reverse(chatItems);
        }
        // needLogin is checked only when a response exists, since a failed request may have none.
        onDataLoaded(event.isSuccess(),  event.rsp != null && event.rsp.needLogin(), event.req.msgid, chatItems, TYPE_ID);

        // On a successful first page (msgid 0 or 1) with no messages, the loaded state is forced
        // so the page background shows instead of an empty list.
        if (event.isSuccess() && event.req.msgid <= 1 && (chatItems == null || chatItems.size() == 0)) { //显示页面背景
            setLoadingState(STATE_LOADED);
        }
    }

    private void sendMsg() {
        String content = chatEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Clearing the box also fires the text watcher, which disables the button until new
            // text is typed.
            chatEditText.setText(null);
            GetChatVar.ChatItem chatItem = new GetChatVar.ChatItem();
            chatItem.content = content;
            // send_time is stored in seconds.
            chatItem.send_time = System.currentTimeMillis() / 1000;
            chatItem.msg_status = 9;
            chatItem.spk_bbsuid = LoginStatus.getLoginUser().getUserId();
            chatItem.spk_avatar = StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "middle");
            chatItem.talker_bbsuid = bbsuid;
            chatItem.talker_bbsusername = username;
            // The item is not shown yet; it is inserted only when a successful ChatUserEvent comes
            // back for it.
            ApiClient2.chatUser(chatItem);

            //用户聊天消息数
            MobclickAgent.onEvent(getContext(), "聊天消息页_发送消息", new HashMap<String, String>(){{put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));put("chat_uid",String.valueOf(bbsuid));}});
        }
    }

    public void onEventMainThread(ChatUserEvent event) {
        if (getActivity() == null || getActivity() == null) {
            return;
        }

        // Results for a chat with a different user are ignored, so only this conversation's
        // messages are inserted.
        if (event.req.chatItem.talker_bbsuid != bbsuid) {
            return;
        }

        if (event.isSuccess()) {
            insertData(event.req.chatItem);
        } else {
            // The server's message text is used when the response has one; otherwise the generic
            // failure string is shown.
            if(event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                Toast.makeText(getActivity(), event.rsp.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.chat_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void hideSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // Focus moves to the input box so that its window token can be used to hide the
            // keyboard.
            chatEditText.requestFocus();
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
        }
    }
}
