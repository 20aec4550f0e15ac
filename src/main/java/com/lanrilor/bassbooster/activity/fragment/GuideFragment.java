/*
 * Shows a full-screen guide overlay in which two sample music items slide in opposite directions
 * on an endless loop until its button is pressed, which calls goBack. The root view swallows all
 * touches. Animations are rebuilt and started in onStart and cleared in onStop, so they run only
 * while the fragment is started.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.support.DisplayOptions;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

    private View guideItem1;
    private View guideItem2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // consume touches so they don't reach views below the guide
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        guideItem1 = rootView.findViewById(R.id.gide_item_1);
        guideItem2 = rootView.findViewById(R.id.gide_item_2);

        TextView artist = rootView.findViewById(R.id.music_item_artist1);
        // Both sample items show the text formatted for a music count of zero.
        artist.setText(DisplayOptions.formatMusicCount(0));
        artist = rootView.findViewById(R.id.music_item_artist2);
        artist.setText(DisplayOptions.formatMusicCount(0));

        rootView.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    protected void startAnimations() {

        // Moves the item up by its own full height, because the y offset ends at -1 times its
        // height. Each run takes 1500 ms, starts after a 2000 ms offset and repeats without end.
        TranslateAnimation upAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        upAnimation.setDuration(1500);
        upAnimation.setStartOffset(2000);

        // Mirror of the upward motion, ending one item height below the start.
        TranslateAnimation downAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setDuration(1500);
        downAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        downAnimation.setStartOffset(2000);
        // The first item moves down while the second moves up.
        guideItem1.startAnimation(downAnimation);
        guideItem2.startAnimation(upAnimation);
    }

    @Override
    public void onClick(View v) {
        goBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // startAnimations builds new animation objects on every call, so each start begins again
        // with the 2000 ms offset.
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop so the endless animations do not keep running while the
        // fragment is stopped.
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        super.onStop();
    }
}
