/*
 * Shows images full screen in a pager, with buttons to save the current image to the public
 * pictures folder and to switch a thumbnail to its original. start passes the tapped url and an
 * optional list. onCreate finds the url's index, builds one page per url and posts a sticky
 * PageChangedEvent whenever the page changes. Saving fetches the encoded bytes through Fresco and
 * copies them to a timestamped file off the main thread, then reports with a SaveImageEvent. When
 * an OriginShownEvent arrives, that list entry is replaced by its original url. mUrlList and
 * mPosition drive the page counter, the save target and the origin button, and the activity
 * listens on EventBus from onCreate to onDestroy.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.widget.AppToast;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageGalleryActivity extends BaseStatFragmentActivity implements View.OnClickListener {
    static final String URL = "com.duowan.bbs.URL";
    static final String URL_LIST = "com.duowan.bbs.URL_LIST";

    private ArrayList<String> mUrlList;
    private int mPosition;
    private TextView mPage;
    private View mSave;
    private View mOrigin;

    /**
     * The context is cast to FragmentActivity for the transition, so callers must pass one; a null
     * list means a gallery of just url.
     */
    public static void start(Context context, String url, ArrayList<String> urlList) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra(URL, url);
        if (urlList != null) {
            intent.putStringArrayListExtra(URL_LIST, urlList);
        }
        context.startActivity(intent);
        ((FragmentActivity)context).overridePendingTransition(R.anim.translucent_zoom_in, R.anim.stay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        EventBus.getDefault().register(this);

        String url = getIntent().getStringExtra(URL);
        // Finishing here still leaves the EventBus registration to be removed in onDestroy.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        mUrlList = getIntent().getStringArrayListExtra(URL_LIST);
        if (mUrlList != null) {
            // For example, list [a, b, c] with url b gives position 1; a url missing from the list
            // closes the screen.
            mPosition = mUrlList.indexOf(url);
            if (mPosition == -1) {
                finish();
                return;
            }
        } else {
            // A one-item list lets the rest of the code treat both cases the same way.
            mUrlList = new ArrayList<>();
            mUrlList.add(url);
            mPosition = 0;
        }

        mPage = (TextView) findViewById(R.id.image_gallery_page);
        mSave = findViewById(R.id.image_gallery_save);
        mSave.setOnClickListener(this);
        mOrigin = findViewById(R.id.btn_origin);
        mOrigin.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.image_gallery_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                updateView();
                // Sticky posting means subscribers that register later, such as newly created
                // pages, still receive the latest position.
                EventBus.getDefault().postSticky(new PageChangedEvent(mPosition));
            }
        });
        viewPager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager(), mUrlList));
        viewPager.setCurrentItem(mPosition, false);

        // The change listener does not fire for the initial item when it is position 0, so the
        // starting position is posted here as well.
        EventBus.getDefault().postSticky(new PageChangedEvent(mPosition));
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.translucent_zoom_exit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_gallery_save) {
            // The url is read on the new thread from the current mPosition, and the fetch and disk
            // work stay off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new SaveImageTask().saveImage(mUrlList.get(mPosition));
                }
            }).start();
            MobclickAgent.onEvent(this, "\u770b\u5927\u56fe_\u4fdd\u5b58");
        } else if (id == R.id.btn_origin) {
            EventBus.getDefault().post(new ShowOriginEvent(mPosition));
            MobclickAgent.onEvent(this, "\u770b\u5927\u56fe_\u539f\u56fe");
        }
    }

    public void onEventMainThread(SaveImageEvent event) {
        if (event.success) {
            AppToast.makeText(this, getString(R.string.image_gallery_saved_to, event.path), Toast.LENGTH_SHORT).show();
        } else {
            AppToast.makeText(this, getString(R.string.image_gallery_save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(OriginShownEvent event) {
        String url = mUrlList.get(event.position);
        String originUrl = ImageGalleryPageFragment.getOriginUrl(url);
        // The stored list is also the adapter's data, so later saves, pages and the origin button
        // all use the original url.
        mUrlList.set(event.position, originUrl);
        updateView();
    }

    private void updateView() {
        if (mUrlList.size() > 1) {
            // For example, the second of five images reads "2/5"; a single image hides the
            // counter.
            mPage.setText(String.format("%d/%d", mPosition + 1, mUrlList.size()));
            mPage.setVisibility(View.VISIBLE);
        } else {
            mPage.setVisibility(View.GONE);
        }

        // 缩略图可以加载原图
        mOrigin.setVisibility(ImageGalleryPageFragment.isThumbUrl(mUrlList.get(mPosition)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted sticky, so the last value stays available to new subscribers.
     */
    static class PageChangedEvent {
        final int position;

        public PageChangedEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Posted normally with the page index when the origin button is pressed.
     */
    static class ShowOriginEvent {
        final int position;

        public ShowOriginEvent(int position) {
            this.position = position;
        }
    }

    static class OriginShownEvent {
        final int position;

        public OriginShownEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Holds the activity's own list object, so replacements made in
     * onEventMainThread(OriginShownEvent) affect pages created afterwards.
     */
    static class ImageGalleryAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> mData;

        public ImageGalleryAdapter(FragmentManager fm, ArrayList<String> data) {
            super(fm);
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageGalleryPageFragment.newInstance(position, mData.get(position));
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    }

    static class SaveImageTask {
        /**
         * Intermediate results are skipped until the data source has finished, and the result
         * reference is closed by the writer thread only after the copy, so the pooled bytes stay
         * valid while they are read.
         */
        void saveImage(final String url) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));
            DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                    imagePipeline.fetchEncodedImage(imageRequest, null);

            DataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscriber =
                    new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                        @Override
                        protected void onNewResultImpl(
                                DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                            if (!dataSource.isFinished()) {
                                return;
                            }
                            final CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                            if (result == null) {
                                return;
                            }
                            final PooledByteBuffer source = result.get();
                            if (source == null) {
                                return;
                            }
                            // Disk writing moves off the executor thread; the finally block
                            // releases the pooled buffer even if saving throws.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        saveImage(url, source);
                                    } finally {
                                        CloseableReference.closeSafely(result);
                                    }
                                }
                            }).start();
                        }

                        @Override
                        protected void onFailureImpl(
                                DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                            // A failure carries a null path, which the activity never reads
                            // because it shows the failure text.
                            EventBus.getDefault().post(new SaveImageEvent(false, null));
                        }
                    };

            dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
        }

        void saveImage(String url, PooledByteBuffer source) {
            // Without mounted external storage nothing is written and a failure is reported.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                EventBus.getDefault().post(new SaveImageEvent(false, null));
            } else {
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "duowanbbs");
                // mkdirs returns false when the folder already exists, so isDirectory tells an
                // existing folder from a failed creation.
                if (!directory.mkdirs() && !directory.isDirectory()) {
                    EventBus.getDefault().post(new SaveImageEvent(false, null));
                } else {
                    // The name is the current time plus the url's extension: a last segment
                    // "photo.jpg" gives the time followed by ".jpg", and a segment without a dot
                    // gives no extension.
                    SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
                    String date = format.format(new Date());
                    String segment = Uri.parse(url).getLastPathSegment();
                    int dot = segment == null ? -1 : segment.lastIndexOf(".");
                    String extension = dot == -1 ? "" : segment.substring(dot);
                    String filename = date + extension;
                    File target = new File(directory, filename);
                    if (!copyFile(source, target)) {
                        EventBus.getDefault().post(new SaveImageEvent(false, null));
                    } else {
                        // Scanning makes the new file visible to media apps; the success event
                        // carries the folder path, not the file path.
                        MediaScannerConnection.scanFile(AppContext.getInstance(), new String[]{target.toString()}, null, null);
                        EventBus.getDefault().post(new SaveImageEvent(true, directory.getAbsolutePath()));
                    }
                }
            }
        }

        /**
         * Copies in 8 KB chunks; any IOException deletes the partial target and returns false, and
         * the finally block closes whichever stream is still open.
         */
        boolean copyFile(PooledByteBuffer source, File target) {
            boolean success = true;
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new PooledByteBufferInputStream(source);
                os = new BufferedOutputStream(new FileOutputStream(target));
                int size = 8 * 1024;
                byte[] buffer = new byte[size];
                int len;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, len);
                }
                // a failure while closing counts as a failed copy
                os.close();
                // Nulling each stream after a successful close keeps the finally block from
                // closing it a second time.
                os = null;
                is.close();
                is = null;
            } catch (IOException e) {
                success = false;
                target.delete();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return success;
        }
    }

    static class SaveImageEvent {
        final boolean success;
        final String path;

        public SaveImageEvent(boolean success, String path) {
            this.success = success;
            this.path = path;
        }
    }
}
