/*
 * Hosts a ThreadCommentFragment for one post's nested comments. start() serializes the thread and
 * the post to JSON with Gson so they can travel as String extras. onCreate passes those JSON
 * strings and the reply comment id to the fragment unchanged, and activity results are forwarded
 * straight to it.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ViewThreadVar;
import com.google.gson.Gson;

/**
 * 楼中楼Activity
 */
public class ThreadCommentActivity extends BaseFragmentActivity {

    private static final String THREAD = "com.duowan.bbs.THREAD";
    private static final String POST = "com.duowan.bbs.POST";
    private static final String REPLY_COMMENT_ID = "com.duowan.bbs.REPLY_COMMENT_ID";

    private ThreadCommentFragment mFragment;

    public static void start(Context context, ViewThreadVar.ForumThread thread, ViewThreadVar.ForumPost post, int replyCommentId) {
        Intent intent = new Intent(context, ThreadCommentActivity.class);

        Gson gson = new Gson();
        intent.putExtra(THREAD, gson.toJson(thread));
        intent.putExtra(POST, gson.toJson(post));
        intent.putExtra(REPLY_COMMENT_ID, replyCommentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_comment);

        // On recreation, the restored fragment is reused rather than added again, and the extras
        // are not read.
        if (savedInstanceState != null) {
            mFragment = (ThreadCommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            // A missing reply comment id reads as 0, and missing thread or post extras reach the
            // fragment as null strings.
            mFragment = ThreadCommentFragment.newInstance(
                    getIntent().getStringExtra(THREAD),
                    getIntent().getStringExtra(POST),
                    getIntent().getIntExtra(REPLY_COMMENT_ID, 0));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mFragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Falls back to the default handling only when no fragment was found in the container.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
