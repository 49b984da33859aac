/*
 * Screen for one chat: start packs the message id, both user ids and the user name into extras.
 * onCreate shows the name as the title and hands the same extras to ChatFragment as its arguments.
 * The detail button opens ChatDetailActivity with those extras.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

public class ChatActivity extends BaseFragmentActivity {
    public static final String MSG_ID="com.duowan.bbs.msgid";
    public static final String YY_UID="com.duowan.bbs.yyuid";
    public static final String BBS_UID="com.duowan.bbs.bbsuid";
    public static final String USERNAEM="com.duowan.bbs.username";
    private ChatFragment chatFragment;
    private TextView titleTexeView;

    public static void start(Context context,int msgid,int yyuid,int bbsuid,String username){
        Intent intent=new Intent(context, ChatActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt(MSG_ID,msgid);
        bundle.putInt(YY_UID,yyuid);
        bundle.putInt(BBS_UID,bbsuid);
        bundle.putString(USERNAEM,username);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Without extras there is nothing to show, so the screen closes.
        if (getIntent()==null || getIntent().getExtras()==null){
            finish();
        }else {
            titleTexeView= (TextView) findViewById(R.id.tv_title);
            findViewById(R.id.iv_back).setOnClickListener(onClickListener);
            findViewById(R.id.iv_detail).setOnClickListener(onClickListener);
            // The title is set only when a name was passed.
            if (getIntent().getExtras().containsKey(USERNAEM)){
                titleTexeView.setText(getIntent().getExtras().getString(USERNAEM));
            }
            // After recreation the fragment manager restores the fragment itself, so it is looked
            // up rather than added a second time.
            if (savedInstanceState != null) {
                    chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            }else {
                    chatFragment = ChatFragment.newInstance();
                    chatFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, chatFragment).commit();

            }
        }
    }

    private View.OnClickListener onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id== R.id.iv_back){
                onBackPressed();
            }else if (id==R.id.iv_detail){
                // Forwards the whole extras bundle, which carries the bbs uid and name that the
                // detail page reads.
                ChatDetailActivity.start(ChatActivity.this, getIntent().getExtras());
            }
        }
    };
}
