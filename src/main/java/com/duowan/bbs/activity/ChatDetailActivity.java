/*
 * Hosts ChatDetailFragment and passes its launch extras on as the fragment's arguments.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class ChatDetailActivity extends BaseFragmentActivity {
    private ChatDetailFragment chatDetailFragment;

    /**
     * Takes the chat's extras (the talker's bbs uid and name), which the fragment reads.
     */
    public static void start(Context context, Bundle chat) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtras(chat);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);

        // On recreation the restored fragment is reused instead of adding a second one.
        if (savedInstanceState != null) {
            chatDetailFragment = (ChatDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            chatDetailFragment = ChatDetailFragment.newInstance();
            chatDetailFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, chatDetailFragment).commit();

        }
    }
}
