/*
 * Shows the signed-in user's level page: avatar, name, level, total experience with a progress bar
 * toward the next level, sign-in streak, and today's progress on the sign-in, article-reading and
 * video-watching tasks. onCreate registers on the EventBus, draws any cached
 * WotApplication.myInfoVar right away, then requests fresh user info and task points. The two
 * replies arrive as separate main-thread events in either order. newsJifen and videoJifen carry
 * the task points between those handlers, so the "gained today" summary can add them to the
 * sign-in points. The registration is dropped in onDestroy.
 */
package com.dalritra.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.comm.MyInfoVar;
import com.dalritra.event.JobsJifenEvent;
import com.dalritra.event.MyInfoEvent;

import de.greenrobot.event.EventBus;

public class MyLevelActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView backView; // 返回
    private TextView userNameTxt; // 玩家昵称
    private TextView lvTxt; // 等级
    private TextView jifenTxt; // 经验值
    private TextView signinTxt; // 签到
    private TextView jifenInfoTxt; // 经验值提示
    private TextView currentLvTxt; // 当前等级
    private TextView nextLvTxt; // 下一等级
    private ProgressBar jifenBar; // 进度条
    private TextView signinRenwuTxt; // 签到是否完成
    private TextView wenzhangRenwuTxt; // 阅读文章是否完成
    private TextView videoRenwuTxt; // 观看视频
    private TextView meiriSigninTxt; // 每日签到
    private TextView exp1Txt; // 阅读文章经验值
    private TextView exp2Txt; // 观看视频经验值
    private SimpleDraweeView mAvatarImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_level);
        // Registered before the two requests are sent, so their reply events have a subscriber
        // when they are posted.
        EventBus.getDefault().register(this);
        initView();
        WotApi.getMyInfo();
        WotApi.jobsJifen();
    }

    private void initView() {
        backView = (TextView) findViewById(R.id.myLevel_back);
        userNameTxt = (TextView) findViewById(R.id.user_name_txt);
        lvTxt = (TextView) findViewById(R.id.lv_txt);
        jifenTxt = (TextView) findViewById(R.id.jifen_txt);
        signinTxt = (TextView) findViewById(R.id.signin_txt);
        jifenInfoTxt = (TextView) findViewById(R.id.jifen_info_txt);
        currentLvTxt = (TextView) findViewById(R.id.current_lv_txt);
        nextLvTxt = (TextView) findViewById(R.id.next_lv_txt);
        jifenBar = (ProgressBar) findViewById(R.id.jifen_progressbar);
        signinRenwuTxt = (TextView) findViewById(R.id.signin_renwu_txt);
        wenzhangRenwuTxt = (TextView) findViewById(R.id.wenzhang_renwu_txt);
        videoRenwuTxt = (TextView) findViewById(R.id.video_renwu_txt);
        meiriSigninTxt = (TextView) findViewById(R.id.meiri_signin_txt);
        exp1Txt = (TextView) findViewById(R.id.exp_txt1);
        exp2Txt = (TextView) findViewById(R.id.exp_txt2);
        mAvatarImageView = (SimpleDraweeView) findViewById(R.id.iv_avatar);

        backView.setOnClickListener(this);
        // Cached info from an earlier fetch fills the screen at once; without it the views keep
        // their layout defaults until MyInfoEvent arrives.
        if (WotApplication.myInfoVar != null) {
            MyInfoVar.Info info = WotApplication.myInfoVar.data;
            updateView(info);
        }
    }

    /**
     * Today's task points; both stay 0 until JobsJifenEvent succeeds, so an updateJifen call made
     * earlier counts only the sign-in points.
     */
    private int newsJifen = 0; // 文章阅读经验
    private int videoJifen = 0; //视频观看经验

    /**
     * Null info leaves every view unchanged; the avatar is only replaced for a non-empty URL, so
     * an empty value keeps the current image.
     */
    public void updateView(MyInfoVar.Info info) {
        if (info != null) {
            if(info.player_face != null && !info.player_face.equals("")){
                Uri uri =Uri.parse(info.player_face);
                mAvatarImageView.setImageURI(uri);
            }
            userNameTxt.setText(info.pn);
            lvTxt.setText("等级：lv" + info.lv);
            jifenTxt.setText("经验值" + info.total_jifen);
            signinTxt.setText("已连续签到" + info.sign_days + "天");
            currentLvTxt.setText("LV" + info.lv);
            nextLvTxt.setText("LV" + (info.lv + 1));
            // The bar compares total experience with the threshold for the next level, e.g. max
            // 200 and progress 150 fills three quarters.
            jifenBar.setMax(info.next_lv_jifen);
            jifenBar.setProgress(info.total_jifen);
            meiriSigninTxt.setText("(连续签到最高每日5经验值) +" + info.jifen);
            // Only is_signed equal to 1 counts as signed in today (green "(已完成)"); any other value
            // shows red "(未完成)".
            if (info.is_signed == 1) {
                signinRenwuTxt.setTextColor(0xff63bd45);
                signinRenwuTxt.setText("(已完成)");
            } else {
                signinRenwuTxt.setTextColor(0xffdb1f1f);
                signinRenwuTxt.setText("(未完成)");
            }
        }
    }

    /**
     * Failures are ignored here; updateView tolerates null data but updateJifen reads its fields,
     * hence the separate null check.
     */
    public void onEventMainThread(MyInfoEvent event) {
        if (event.isSuccess()) {
            updateView(event.rsp.data);
            if (event.rsp.data != null) {
                updateJifen(event.rsp.data);
            }
        }
    }

    public void onEventMainThread(JobsJifenEvent event) {
        if (event.isSuccess()) {
            // Kept in fields so a later MyInfoEvent can include them in the daily total.
            newsJifen = event.rsp.data.reading_news.jifen;
            videoJifen = event.rsp.data.watch_video.jifen;
            exp1Txt.setText("(最高10经验值/天) +" + newsJifen);
            exp2Txt.setText("(最高10经验值/天) +" + videoJifen);
            // 我的信息可能尚未加载
            if (WotApplication.myInfoVar != null && WotApplication.myInfoVar.data != null) {
                updateJifen(WotApplication.myInfoVar.data);
            }
            // A task shows as done only when its points equal the daily maximum most exactly;
            // otherwise progress is shown as e.g. "4/10".
            if (newsJifen == event.rsp.data.reading_news.most) {
                wenzhangRenwuTxt.setTextColor(0xff63bd45);
                wenzhangRenwuTxt.setText("(已完成)");
            } else {
                wenzhangRenwuTxt.setTextColor(0xffdb1f1f);
                wenzhangRenwuTxt.setText(newsJifen + "/" + event.rsp.data.reading_news.most);
            }
            if (videoJifen == event.rsp.data.watch_video.most) {
                videoRenwuTxt.setTextColor(0xff63bd45);
                videoRenwuTxt.setText("(已完成)");
            } else {
                videoRenwuTxt.setTextColor(0xffdb1f1f);
                videoRenwuTxt.setText(videoJifen + "/" + event.rsp.data.watch_video.most);
            }
        } else {
            Log.v("MyLevelActivity", "获取我的等级数据失败");
        }
    }

    /**
     * Sums sign-in, reading and video points for today and the points still missing for the next
     * level, e.g. jifen 5, newsJifen 4, videoJifen 10 gives 19, and next_lv_jifen 200 minus
     * total_jifen 150 gives 50; Html.fromHtml renders the font tags so both numbers are coloured.
     */
    private void updateJifen(MyInfoVar.Info info) {
        int jifen = info.jifen + newsJifen + videoJifen;
        String html = "今天已获得<font color='#ff622b'>" + jifen + "</font>经验值  到下一级需要" +
                "<font color='#ff622b'>" + (info.next_lv_jifen - info.total_jifen) + "</font>经验值";
        jifenInfoTxt.setText(Html.fromHtml(html));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myLevel_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events from reaching the destroyed activity's views.
        EventBus.getDefault().unregister(this);
    }
}
