/*
 * Builds its background as a ripple over two ovals, one for pressed and one for normal, and
 * rebuilds it on every colour change. attach moves the single scroll listener to the new list and
 * stores either a set or a click listener, clearing the other. refreshVisibility derives
 * visibility from allowShown, a bound list and a target. Scrolling down hides the button, and
 * scrolling up reapplies that rule. A click goes to the listener if there is one, else it shuffles
 * the set's songs fetched from the database.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;

/**
 * Round floating button tied to a list: it shows while the list is attached, hides when the list
 * scrolls down and comes back when it scrolls up. With a set it shuffles the set's songs, with a
 * click listener it runs that.
 */
public class CustomFloatingActionButton extends AppCompatImageView implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MusicSet musicSet;
    private OnClickListener clickListener;
    private boolean allowShown = true;
    private int colorNormal = 0xFF2196F3;
    private int colorPressed = 0xFF1976D2;
    private int colorRipple = 0x33FFFFFF;

    /**
     * The listener is one fixed instance, so bindList can remove exactly it from the previous
     * list.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A positive dy means the content moved up, i.e. the user scrolled down. A dy of 0
            // changes nothing.
            if (dy > 0) {
                setVisibility(GONE);
            } else if (dy < 0) {
                // This uses the full rule rather than plain VISIBLE, so scrolling up never shows a
                // button that is disallowed or has no target.
                refreshVisibility();
            }
        }
    };

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to itself. The listener passed to attach is called from onClick
        // instead.
        super.setOnClickListener(this);
        updateBackground();
        // The button stays hidden until attach gives it a list and a target.
        setVisibility(GONE);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        // A state list uses the first matching entry, and the empty state matches everything, so
        // the pressed oval must be added first.
        states.addState(new int[]{android.R.attr.state_pressed}, oval(colorPressed));
        states.addState(new int[]{}, oval(colorNormal));
        // With no mask layer, the ripple is clipped to the oval content rather than the square
        // bounds.
        setBackground(new RippleDrawable(ColorStateList.valueOf(colorRipple), states, null));
    }

    private Drawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        refreshVisibility();
    }

    /**
     * Binds the button to a list and the set whose songs it shuffles; null, null hides it.
     */
    public void attach(RecyclerView recyclerView, MusicSet musicSet) {
        bindList(recyclerView);
        this.musicSet = musicSet;
        // Clearing the listener makes a click shuffle the set, even after an earlier listener
        // attach.
        this.clickListener = null;
        refreshVisibility();
    }

    public void attach(RecyclerView recyclerView, OnClickListener listener) {
        bindList(recyclerView);
        this.musicSet = null;
        this.clickListener = listener;
        refreshVisibility();
    }

    private void bindList(RecyclerView recyclerView) {
        // The old list is unhooked so its scrolling no longer hides or shows this button.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void refreshVisibility() {
        // Example: a bound list with a set but allowShown false gives GONE. Any null list or
        // missing target also gives GONE.
        boolean shown = allowShown && recyclerView != null && (musicSet != null || clickListener != null);
        setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        } else if (musicSet != null) {
            AudioController.getInstance().shuffleMusic(musicSet, DBManager.getInstance().queryMusics(musicSet));
        }
    }
}
