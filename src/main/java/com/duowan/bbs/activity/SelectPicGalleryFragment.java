/*
 * Shows album pictures full screen in a swipeable pager and lets the user pick up to 10 of them,
 * each with its own original-quality flag, then returns the picks to the calling activity. The
 * album list, prior picks and start position arrive as fragment arguments. Whenever the page
 * changes, updateView matches the current picture against selectedPicList with indexOf, which uses
 * equals, to restore the select and original button states. updateSelectedPicCount keeps the
 * confirm label and its enabled state in step with the pick count, and confirm hands back the
 * whole list through setResult.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import java.util.ArrayList;

public class SelectPicGalleryFragment extends BaseFragment {

    private ViewPager viewPager;
    private PicPagerAdapter picPagerAdapter;

    /**
     * Picked items in the order they were picked; it is replaced by the "selected_pic" argument
     * when one is given, and it is what setResult returns.
     */
    private ArrayList<ImageItem> selectedPicList = new ArrayList<>();
    private ArrayList<ImageItem> picList = new ArrayList<>();

    /**
     * Index into picList of the page on screen; it must stay in range because updateView and the
     * click handlers call picList.get with it.
     */
    private int currentIndex;

    private ImageButton selectButton;
    private Button originButton;
    private Button comfirmButton;

    public static final String POSITION = "position";
    public static final String ALBUM_PIC = "album_pic";


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                getActivity().onBackPressed();
            } else if (id == R.id.btn_select) {
                // Toggles the current picture in or out of the picks; deselecting also clears and
                // locks the original button, since the flag lives on the picked item.
                ImageItem imageItem = picList.get(currentIndex);
                if (selectButton.isSelected()) {
                    selectedPicList.remove(imageItem);
                    selectButton.setSelected(false);
                    originButton.setSelected(false);
                    originButton.setClickable(false);
                } else {
                    // The cap is checked before adding, so the list never exceeds 10. For example,
                    // at 9 picks a tap adds the tenth; at 10 it shows a toast and returns early,
                    // leaving the count label untouched.
                    if (selectedPicList.size() < 10) {
                        // A fresh pick always starts as non-original, matching the unselected
                        // original button.
                        imageItem.isOriginal = false;
                        selectedPicList.add(imageItem);
                        selectButton.setSelected(true);
                        originButton.setClickable(true);
                    } else {
                        Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                updateSelectedPicCount();
            } else if (id == R.id.btn_origin) {
                // Only reachable while the current picture is picked, because the button is
                // clickable only then; so indexOf finds it, and the flag on that list entry flips
                // together with the button.
                boolean select = originButton.isSelected();
                originButton.setSelected(!select);
                int index = selectedPicList.indexOf(picList.get(currentIndex));
                selectedPicList.get(index).isOriginal = !select;

            } else if (id == R.id.btn_comfirm) {
                // The result intent must be set before finish so the caller receives the picks
                // with RESULT_OK.
                setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    };

    public static SelectPicGalleryFragment newInstance() {
        return new SelectPicGalleryFragment();
    }

    public SelectPicGalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_pic_gallery, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        selectButton = (ImageButton) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(onClickListener);
        originButton = (Button) view.findViewById(R.id.btn_origin);
        originButton.setOnClickListener(onClickListener);
        comfirmButton = (Button) view.findViewById(R.id.btn_comfirm);
        comfirmButton.setOnClickListener(onClickListener);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps one page on each side alive, so at most three decoded full-size pictures are held
        // at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each argument is optional; missing keys keep the empty-list and zero-index defaults.
        if (getArguments() != null) {
            if (getArguments().containsKey(ALBUM_PIC)) {
                picList = (ArrayList<ImageItem>) getArguments().getSerializable(ALBUM_PIC);
            }
            if (getArguments().containsKey("selected_pic")) {
                selectedPicList = (ArrayList<ImageItem>) getArguments().getSerializable("selected_pic");
            }
            if (getArguments().containsKey(POSITION)) {
                currentIndex = getArguments().getInt(POSITION);
            }

        }


        // Runs only after comfirmButton is bound above, because it writes to that button.
        updateSelectedPicCount();

        picPagerAdapter = new PicPagerAdapter();
        viewPager.setAdapter(picPagerAdapter);
        // The adapter must be set before setCurrentItem, or the position has no pages to land on.
        viewPager.setCurrentItem(currentIndex);

        // Syncs the buttons for the start page directly, since no page-change callback fires when
        // the start position needs no change, for example position 0.
        updateView();

        return view;
    }

    /**
     * Builds one zoomable image page per picList entry on demand; the page view itself is the key
     * object, so isViewFromObject compares by identity.
     */
    class PicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_pic_gallery_item_view, container, false);
            ZoomableDraweeView draweeView = (ZoomableDraweeView) view.findViewById(R.id.imageview);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            draweeView.setHierarchy(hierarchy);
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + picList.get(position).path))
                    .setResizeOptions(new ResizeOptions(4096, 4096))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build();
            draweeView.setController(controller);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Puts the picks under "selected_pic" in the result intent, the same key used to read prior
     * picks from the arguments.
     */
    public void setResult(int code) {
        Intent intent = new Intent();
        intent.putExtra("selected_pic", selectedPicList);
        getActivity().setResult(code, intent);
    }

    private void updateSelectedPicCount() {
        // Label is filled from the current count and the fixed maximum 10; confirm is enabled only
        // once at least one picture is picked.
        comfirmButton.setText(getString(R.string.select_pic_count, selectedPicList.size(), 10));
        comfirmButton.setEnabled(selectedPicList.size() > 0);
    }

    private void updateView() {
        int index = -1;
        if (selectedPicList != null) {
            // The null check only guards the selected list; picList must be non-empty and hold
            // currentIndex.
            index = selectedPicList.indexOf(picList.get(currentIndex));
        }

        if (index >= 0) {
            selectButton.setSelected(true);
            originButton.setSelected(selectedPicList.get(index).isOriginal);
            originButton.setClickable(true);
        } else {
            selectButton.setSelected(false);
            originButton.setSelected(false);
            originButton.setClickable(false);
        }
    }
}
