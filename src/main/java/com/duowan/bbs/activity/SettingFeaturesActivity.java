/*
 * Helper-features screen that shows the app's cache size and clears the cache on request. Size and
 * clearing both run on an AsyncTask so disk work stays off the main thread. The size sums the
 * app's parent data folder, Fresco's main disk cache and the "volley" folder under the cache dir,
 * and is recomputed on every onStart and after each clear. Clearing logs a Umeng event with the
 * user id; the chat-record row has no analytics event.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class SettingFeaturesActivity extends BaseStatFragmentActivity {

    /**
     * Progress dialog shown while the cache is cleared; onPostExecute dismisses it.
     */
    private ProgressDialogFragment dialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingFeaturesActivity.class);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String event = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_clear_cache) {
                clearCache();
                event = "辅助功能页_清除緩存";
            } else if (id == R.id.rl_clear_chat_record) {
                clearChatRecord();
            }
            if (event != null) {
                MobclickAgent.onEvent(SettingFeaturesActivity.this, event, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_features);

        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        findViewById(R.id.rl_clear_cache).setOnClickListener(onClickListener);
        findViewById(R.id.rl_clear_chat_record).setOnClickListener(onClickListener);
    }


    @Override
    protected void onStart() {
        super.onStart();
        refreshCacheSize();
    }


    /**
     * The chat-record row calls this and logs no event.
     */
    private void clearChatRecord() {
    }

    private void clearCache() {
        dialogFragment = ProgressDialogFragment.newInstance();
        dialogFragment.showDialog(SettingFeaturesActivity.this);
        // Clearing runs off the main thread; the dialog stays up until onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearCaches();
                // Deletes the whole folder tree at the parent path, plus Fresco's caches and
                // ApiClient2's caches.
                FileUtils.deleteFile(AppContext.getInstance().getParentPath());

                ApiClient2.clearCaches();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                refreshCacheSize();
                // Runs path setup again after the parent folder was deleted in the background.
                AppContext.getInstance().initPath();
                if (dialogFragment != null) {
                    dialogFragment.dismissDialog();
                }
            }
        }.execute();
    }

    /**
     * Recomputes the shown cache size in the background and writes the formatted text to
     * tv_cache_size on the main thread.
     */
    private void refreshCacheSize() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                long fileSize = 0;
                // If any size lookup throws, the sizes already added are kept; for example, if the
                // Fresco lookup fails, only the parent folder's size is shown.
                try {
                    fileSize += FileUtils.getFileSize(new File(AppContext.getInstance().getParentPath()));
                    fileSize += Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize();
                    fileSize += FileUtils.getFileSize(new File(AppContext.getInstance().getCacheDir(), "volley"));
                } catch (Exception e) {
                }
                // Formats the byte total for display, so zero bytes gives the formatted empty
                // size.
                return FileUtils.formatFileSize(fileSize);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ((TextView) findViewById(R.id.tv_cache_size)).setText(s);
            }
        }.execute();
    }

}
