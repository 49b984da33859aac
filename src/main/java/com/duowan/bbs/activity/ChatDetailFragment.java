/*
 * Chat settings page for the other user: it shows the name from its arguments. Clicks on the back
 * button, user row, clear-record and shield rows and the new-message toggle all go through one
 * listener. The user row opens that user's center by bbs uid, and the shield row opens
 * BlackistActivity.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.R;

public class ChatDetailFragment extends BaseFragment {
    private ImageView avatarImageView;
    private TextView nicknameTextView;
    private TextView signatureTextView;
    private ToggleButton toggleButton;

    public static ChatDetailFragment newInstance() {
        return new ChatDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_detail, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        view.findViewById(R.id.rl_user).setOnClickListener(onClickListener);
        view.findViewById(R.id.rl_clear_chat_record).setOnClickListener(onClickListener);
        view.findViewById(R.id.rl_shield_message).setOnClickListener(onClickListener);
        toggleButton = (ToggleButton) view.findViewById(R.id.btn_new_message_tip);
        toggleButton.setOnClickListener(onClickListener);
        avatarImageView = (ImageView) view.findViewById(R.id.iv_avatar);
        nicknameTextView = (TextView) view.findViewById(R.id.tv_nickname);
        signatureTextView = (TextView) view.findViewById(R.id.tv_signature);
        // Arguments must be set before the view is built; ChatDetailActivity passes the chat
        // extras, whose USERNAEM entry is the name.
        nicknameTextView.setText(getArguments().getString(ChatActivity.USERNAEM));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                getActivity().onBackPressed();
            } else if (id == R.id.rl_user) {
                // Bundle.getInt gives 0 when the uid key is missing.
                UserCenterActivity.start(getActivity(), getArguments().getInt(ChatActivity.BBS_UID));
            } else if (id == R.id.rl_clear_chat_record) {
            } else if (id == R.id.rl_shield_message) {
                BlackistActivity.start(getActivity());
            } else if (id == R.id.btn_new_message_tip) {
            }
        }
    };
}
