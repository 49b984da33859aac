/*
 * Shows one page of an image gallery as a zoomable Fresco image, starting from the URL passed to
 * newInstance. A full image URL is loaded with its thumbnail (the URL plus ".thumb.jpg") as a
 * low-resolution preview and posts OriginShownEvent. A thumbnail URL is loaded as it is; once it
 * is set, the page checks the disk cache and loads the original if it is cached there. The page
 * talks to its activity through EventBus: ShowOriginEvent for its position loads the original, and
 * PageChangedEvent records whether it is the selected page. A single tap calls the activity's back
 * press.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.gestures.GestureDetector;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.gestures.TransformGestureDetector;
import com.facebook.samples.zoomable.DefaultZoomableController;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import de.greenrobot.event.EventBus;

public class ImageGalleryPageFragment extends Fragment {
    static final String URL = "url";
    static final String POSITION = "position";
    /**
     * Suffix that marks a thumbnail; for example "a.jpg" has the thumbnail "a.jpg.thumb.jpg".
     */
    static final String THUMB = ".thumb.jpg";

    ZoomableDraweeView mImageView;
    GestureDetector mGestureDetector;
    boolean mFocus; // 当前页是否为选中页
    String mUrl;
    int mPosition;

    /**
     * Runs after the final image is set. When mUrl is still a thumbnail it asks whether the
     * original is in the disk cache; loading that original replaces mUrl, so the next call skips
     * this check.
     */
    ControllerListener mControllerListener =
            new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable final ImageInfo imageInfo,
                        @Nullable Animatable animatable) {
                    if (isThumbUrl(mUrl)) {
                        DataSource<Boolean> dataSource = Fresco.getImagePipeline().isInDiskCache(Uri.parse(getOriginUrl(mUrl)));
                        DataSubscriber<Boolean> dataSubscriber = new BaseDataSubscriber<Boolean>() {
                            @Override
                            protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                                // Only an original already on disk is loaded on its own; otherwise
                                // the thumbnail stays until a ShowOriginEvent arrives.
                                if (dataSource.isFinished() && dataSource.getResult()) {
                                    loadImage(getOriginUrl(mUrl));
                                }
                            }

                            @Override
                            protected void onFailureImpl(DataSource<Boolean> dataSource) {

                            }
                        };
                        // The callback runs on the UI thread, which loadImage needs because it
                        // changes the view.
                        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
                    }
                }
            };

    public static ImageGalleryPageFragment newInstance(int position, String url) {
        ImageGalleryPageFragment imageGalleryFragment = new ImageGalleryPageFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putString(URL, url);
        imageGalleryFragment.setArguments(args);
        return imageGalleryFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the arguments set by newInstance, so the fragment must be created through it.
        mPosition = getArguments().getInt(POSITION);
        mUrl = getArguments().getString(URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_gallery_page, container, false);

        // 获取手势检测器
        mGestureDetector = GestureDetector.newInstance(getContext());
        mGestureDetector.setClickListener(new GestureDetector.ClickListener() {
            @Override
            public boolean onClick() {
                // A single tap leaves the gallery by the activity's back handling.
                getActivity().onBackPressed();
                return true;
            }
        });

        // ImageView配置
        mImageView = (ZoomableDraweeView) view.findViewById(R.id.image_gallery_page_image);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        mImageView.setHierarchy(hierarchy);
        // 捕捉ZoomableView拦截的点击事件
        mImageView.setZoomableController(new DefaultZoomableController(TransformGestureDetector.newInstance()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                super.onTouchEvent(event);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // With registerSticky, events already posted with postSticky for these types are delivered
        // at once, so a page created later still learns the current state.
        EventBus.getDefault().registerSticky(this);

        loadImage(mUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ImageGalleryActivity.PageChangedEvent event) {
        mFocus = event.position == mPosition;
    }

    public void onEventMainThread(ImageGalleryActivity.ShowOriginEvent event) {
        // Reacts only on the page the event names, and only while it still shows a thumbnail.
        if (event.position == mPosition && isThumbUrl(mUrl)) {
            loadImage(getOriginUrl(mUrl));
        }
    }

    void loadImage(String url) {
        // Set first, so the controller listener and later events see the URL now being shown.
        mUrl = url;

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        // 配置缩略图
        if (!isThumbUrl(url)) {
            // The thumbnail is shown while the full image loads.
            builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(url + THUMB)));
        }
        // 配置原始图
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mUrl))
                .setResizeOptions(new ResizeOptions(4096, 4096))
                .build();
        builder.setImageRequest(imageRequest)
                .setAutoPlayAnimations(true) // 自动播放Gif图
                .setOldController(mImageView.getController());
        // The listener runs for both thumbnail and original loads and acts only when the URL is a
        // thumbnail.
        builder.setControllerListener(mControllerListener);
        mImageView.setController(builder.build());
        if (!isThumbUrl(url)) {
            // 发送“原始图显示”事件
            EventBus.getDefault().post(new ImageGalleryActivity.OriginShownEvent(mPosition));
        }
    }

    /**
     * A null URL throws here.
     */
    public static boolean isThumbUrl(String url) {
        return url.endsWith(THUMB);
    }

    /**
     * Example: "x.png.thumb.jpg" has length 15; taking away the 10-character suffix leaves
     * "x.png". A URL without the suffix is returned unchanged.
     */
    public static String getOriginUrl(String url) {
        return isThumbUrl(url) ? url.substring(0, url.length() - THUMB.length()) : url;
    }
}
