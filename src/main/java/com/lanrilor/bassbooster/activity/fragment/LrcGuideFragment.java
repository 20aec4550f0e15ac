/*
 * Shows an overlay with a looping two-frame image animation placed over the host's pager area,
 * dismissed by a tap anywhere through goBack. The animation runs between onResume and onPause.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseFragment;

public class LrcGuideFragment extends BaseFragment {

    private AnimationDrawable frameAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lrc_gide;
    }

    @Override
    protected void initViews(final View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        ImageView imageView = rootView.findViewById(R.id.lrc_gide_image);
        // Posted so the pager container has been laid out and reports its real width and height.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                // place the guide content over the pager, below status bar and toolbar
                View viewPager = activity.findViewById(R.id.fragment_content_pager_container);
                int toolbarHeight = DensityUtil.dp2px(activity, 56);
                int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
                // Example: a 24 px status bar at density 2 gives 112 + 24 = 136 px. With a 1080 x
                // 1920 pager, the content becomes 1080 x 1784 with a 136 px top margin.
                int viewPagerTop = toolbarHeight + statusBarHeight;
                FrameLayout contentLayout = rootView.findViewById(R.id.fragment_lrc_gide_content);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewPager.getWidth(), viewPager.getHeight() - viewPagerTop);
                layoutParams.topMargin = viewPagerTop;
                contentLayout.setLayoutParams(layoutParams);
            }
        });
        Drawable one = activity.getResources().getDrawable(R.drawable.lrc_gide_1);
        Drawable two = activity.getResources().getDrawable(R.drawable.lrc_gide_2);
        frameAnimation = new AnimationDrawable();
        // The second image shows for 800 ms, then the first for 400 ms, and the sequence loops
        // because one-shot is off.
        frameAnimation.addFrame(two, 800);
        frameAnimation.addFrame(one, 400);
        frameAnimation.setOneShot(false);
        imageView.setImageDrawable(frameAnimation);
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers calls made before initViews has created the animation.
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }
}
