/*
 * Shows the tutorial as a swipeable pager of three full-page images. The inner adapter inflates
 * one page per image, sets the page's arrows by position, and on the last page shows an animated
 * end button and a moving pointer. The end button stores FIRST_APP as true and finishes. The close
 * button only goes back and does not write that flag.
 */
package com.alvolor.threeway.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.alvolor.threeway.MTTPreference;
import com.alvolor.threeway.R;
import com.alvolor.threeway.base.BaseActivity;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String TUTORIAL_LANGUAGE = "TUTORIAL_LANGUAGE";

    private PagerAdapterClass mPagerAdapter;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Bundle bundle = getIntent().getExtras();
        String langCode = "KR" ;
        if (bundle != null)
            langCode = bundle.getString(TUTORIAL_LANGUAGE);

        boolean isKorean = "KR".equalsIgnoreCase(langCode);

        findViewById(R.id.tutorialClose).setOnClickListener(this);

        // Pages appear in this list's order, and the adapter treats the last entry as the final
        // page.
        ArrayList<Integer> images = new ArrayList<Integer>();
        images.add(R.drawable.tutorial_01);
        images.add(R.drawable.tutorial_02);
        images.add(R.drawable.tutorial_03);


        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new PagerAdapterClass(images);
        mPager.setAdapter(mPagerAdapter);
        // Page change events are delivered here, but the handlers below do nothing with them.
        mPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        // Only the close button uses this listener; leaving this way does not write FIRST_APP.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Keeps the image ids passed in by the activity; the page count is their size, each page is
     * built in instantiateItem when the pager needs it and removed in destroyItem.
     */
    public class PagerAdapterClass extends PagerAdapter implements View.OnClickListener {

        private LayoutInflater mInflater;
        private ArrayList<Integer> mImages;

        public PagerAdapterClass(ArrayList<Integer> p_images){
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImages = p_images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            View v = mInflater.inflate(R.layout.pager_tutorial, null);
            v.setBackgroundResource(mImages.get(position));

            // Index of the last page: 2 for the three images given here.
            final int MAX_IDX = mImages.size() - 1;

            if (position == MAX_IDX) {
                startFlashAnimation(v);
                startMoveAnimation(v);
            }

            // The first page hides the left arrow and the last page hides the right one. With a
            // single image, position 0 is also the last page: the animations start, but this first
            // branch applies, so the right arrow stays visible.
            if (position == 0) {
                v.findViewById(R.id.arrowLeft).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.arrowRight).setVisibility(View.VISIBLE);
            } else if (position == MAX_IDX) {
                v.findViewById(R.id.arrowLeft).setVisibility(View.VISIBLE);
                v.findViewById(R.id.arrowRight).setVisibility(View.INVISIBLE);
            } else {
                v.findViewById(R.id.arrowLeft).setVisibility(View.VISIBLE);
                v.findViewById(R.id.arrowRight).setVisibility(View.VISIBLE);
            }

            ((ViewPager)pager).addView(v, 0);
            // The page view itself serves as the key handed back to the pager.
            return v;
        }

        /**
         * Shows the end button and starts its frame animation; the button's background must be an
         * AnimationDrawable or the cast fails.
         */
        private void startFlashAnimation(View p_view) {

            Button tutorialEnd = (Button) p_view.findViewById(R.id.tutorialEnd);
            tutorialEnd.setVisibility(View.VISIBLE);
            tutorialEnd.setOnClickListener(this);

            AnimationDrawable frameAnimation = (AnimationDrawable) tutorialEnd.getBackground();
            frameAnimation.start();
        }

        /**
         * The pointer slides 350 pixels down over 2.5 seconds and restarts from the top forever.
         * The arrow keeps its full width while its height grows from 20% to full, pivoted at its
         * top edge. It uses the same 2.5 second cycle, so the two move together.
         */
        private void startMoveAnimation(View p_view) {

            ImageView iv = (ImageView) p_view.findViewById(R.id.tutorial_pointer);
            iv.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 350);
            anim.setDuration(2500);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);
            iv.startAnimation(anim);

            iv = (ImageView) p_view.findViewById(R.id.tutorial_arrow);
            iv.setVisibility(View.VISIBLE);
            ScaleAnimation anim2 = new ScaleAnimation(1.0f, 1.0f, 0.2f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
            anim2.setDuration(2500);
            anim2.setFillBefore(false);
            anim2.setRepeatCount(Animation.INFINITE);
            anim2.setRepeatMode(Animation.RESTART);
            iv.startAnimation(anim2);
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager)pager).removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }

        @Override
        public void onClick(View v) {

            // Handles only the end button on the last page: it stores FIRST_APP as true, then
            // closes the activity.
            MTTPreference.getInstance().setBoolean("FIRST_APP", true);
            finish();
        }

    }
}
