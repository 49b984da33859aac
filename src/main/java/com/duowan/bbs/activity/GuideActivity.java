/*
 * First-start guide: a ViewPager shows the images in GUIDES, one full-page ImageView each, made
 * when the pager asks for it. Only the last page listens for taps. That tap clears the first-start
 * flag, opens the main screen and finishes the guide, so back does not return here. The adapter
 * adds each page to the pager's container itself and removes it when the pager discards it.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalritra.activity.MainActivity;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;

/**
 * The guide pages shown on the first start. A tap on the last page records that the app has been
 * started and goes on to the main screen.
 */
public class GuideActivity extends BaseFragmentActivity {
    /**
     * Array order is page order, and the last entry is the page that ends the guide.
     */
    private static final int[] GUIDES = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GUIDES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the right test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(GuideActivity.this);
                // FIT_XY stretches each image to fill the page and ignores its aspect ratio.
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(GUIDES[position]);
                // GUIDES.length - 1 is 3 here, so only the fourth page gets the tap listener.
                if (position == GUIDES.length - 1) {
                    page.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is stored before the main screen opens and the guide
                            // finishes.
                            AppPreferencesHelper.saveBooleanPreferenceByKey(AppPreferencesHelper.IS_FIRST_START_APP, false);
                            MainActivity.start(GuideActivity.this);
                            finish();
                        }
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that the pager discards, undoing the addView in
                // instantiateItem.
                container.removeView((View) object);
            }
        });
    }
}
