/*
 * Draws a vertical strip of index strings and lets the user pick one by touch. recalculateLayout
 * either spreads the items evenly over the height or packs them without gaps into a taller column
 * scrolled by offsetY, keeping the current letter visible. onDraw and selectLetterAt both map
 * items to y through itemHeight, itemGap and offsetY. A touch reports the item under the finger
 * with fromTouch=true, dragging past an edge auto-scrolls, and setCurrentLetter reports
 * programmatic changes with fromTouch=false.
 */
package com.lanrilor.bassbooster.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lb.library.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class RecyclerIndexBar extends View {

    private final List<String> indexStrings = new ArrayList<String>(27);
    private String currentLetter;

    private Paint paint;
    private Drawable selectDrawable;
    private int selectedColor;
    private int normalColor;

    private Scroller scroller;
    private float itemHeight;
    private float itemGap;
    private float offsetY;
    private float totalHeight;

    private boolean touching;
    private OnLetterChangedListener changeListener;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    private Runnable autoScrollUpRunnable = new Runnable() {
        @Override
        public void run() {
            // Steps the column one item toward offset 0 every 200 ms while the finger stays above
            // the strip. It stops once the top is reached or everything fits, and any new touch
            // event cancels it.
            if (totalHeight <= getHeight() || offsetY >= 0)
                return;
            float newOffsetY = Math.min(offsetY + itemHeight, 0);

            moveTo(newOffsetY, true);
            postDelayed(this, 200);
        }
    };
    private Runnable autoScrollDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Mirrors the upward scroll, stepping toward the lowest offset, getHeight() -
            // totalHeight.
            if (totalHeight <= getHeight() || offsetY <= getHeight() - totalHeight)
                return;

            float newOffsetY = Math.max(offsetY - itemHeight, getHeight() - totalHeight);

            moveTo(newOffsetY, true);
            postDelayed(this, 200);
        }
    };

    public RecyclerIndexBar(Context context) {
        super(context);
        init();
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void setTranslateY(float y) {
        // Only the lower bound is clamped. With height 300 and totalHeight 500, the offset cannot
        // go below -200.
        offsetY = Math.max(y, getHeight() - totalHeight);
    }

    public void show() {
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
    }

    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public void hideDelayed() {
        // A held finger keeps the strip visible, and the release path calls this again once
        // touching is cleared.
        if (touching)
            return;

        removeCallbacks(hideRunnable);

        postDelayed(hideRunnable, 3000);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setTranslateY(scroller.getCurrY());
            invalidate();
        }
    }

    public String getCurrentLetter() {
        return currentLetter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, offsetY);

        float y = itemHeight / 2f + getPaddingTop();
        float x = getWidth() / 2f;

        for (int i = 0; i < indexStrings.size(); i++) {
            if (indexStrings.get(i).equals(currentLetter)) {
                if (selectDrawable != null) {
                    selectDrawable.setBounds(0, (int) (y - itemHeight / 2f), getWidth(), (int) (y + itemHeight / 2f));
                    selectDrawable.draw(canvas);
                }
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }
            canvas.drawText(indexStrings.get(i), x, DisplayUtil.getTextBaseline(paint, y), paint);
            y += itemHeight + itemGap;
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Each string gets its text size plus 4 dp, the same itemHeight that recalculateLayout
        // uses. Under AT_MOST the strip takes exactly the smaller of this height and the limit.
        int desHeight = (int) (indexStrings.size() * (paint.getTextSize() + DisplayUtil.dpToPx(getContext(), 4)) + getPaddingTop() + getPaddingBottom());

        if (heightMode == MeasureSpec.AT_MOST)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.min(
                            MeasureSpec.getSize(heightMeasureSpec),
                            desHeight
                    ), MeasureSpec.EXACTLY
            );

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateLayout(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        removeCallbacks(autoScrollDownRunnable);
        removeCallbacks(autoScrollUpRunnable);

        removeCallbacks(hideRunnable);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            selectLetterAt(event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Above or below the view, a move only schedules auto-scrolling. Inside it, the move
            // selects the item under the finger.
            if (event.getY() > getHeight()) {
                postDelayed(autoScrollDownRunnable, 200);
            } else if (event.getY() < 0) {
                postDelayed(autoScrollUpRunnable, 200);
            } else {
                selectLetterAt(event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            hideDelayed();
        }
        return true;
    }

    public void setCurrentLetter(String letter) {
        // A null letter always recalculates the layout, and either way listeners hear of it with
        // fromTouch=false.
        if (letter == null || !letter.equals(currentLetter)) {
            currentLetter = letter;
            recalculateLayout(getWidth(), getHeight());
        }
        notifyLetterChanged(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling does not show the strip; show() does that when the list scrolls.
        removeCallbacks(hideRunnable);
        if (!enabled)
            setVisibility(View.GONE);
    }

    public void setIndexStrings(List<String> indexStrings) {
        // Resetting to null makes the next check always pick the first string, or "#" for an empty
        // list. requestLayout follows because the measured height depends on the count.
        currentLetter = null;
        this.indexStrings.clear();
        this.indexStrings.addAll(indexStrings);
        if (currentLetter == null) {
            if (!indexStrings.isEmpty()) {
                currentLetter = this.indexStrings.get(0);
            } else {
                currentLetter = "#";
            }
        }
        recalculateLayout(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.changeListener = listener;
    }

    private void notifyLetterChanged(boolean fromTouch) {
        if (changeListener != null)
            changeListener.onLetterChanged(currentLetter, fromTouch);
    }

    public void setTextSelectDrawable(int resId) {
        setTextSelectDrawable(getResources().getDrawable(resId));
    }

    public void setTextSelectDrawable(Drawable textBgDrawable) {
        this.selectDrawable = textBgDrawable;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.paint.setTextSize(DisplayUtil.spToPx(getContext(), textSize));
        recalculateLayout(getWidth(), getHeight());
    }

    /**
     * 重新计算字母高度、间距与偏移，并让选中字母保持可见
     *
     * @param w 控件宽
     * @param h 控件高
     */
    private void recalculateLayout(int w, int h) {
        // Nothing can be laid out before the view has a size and strings, and onSizeChanged and
        // setIndexStrings call this again later.
        if (w == 0 || h == 0)
            return;
        if (indexStrings.isEmpty())
            return;

        h -= getPaddingBottom() + getPaddingTop();                                                                  //可用高度
        int count = indexStrings.size();
        itemHeight = paint.getTextSize() + DisplayUtil.dpToPx(getContext(), 4);
        totalHeight = count * itemHeight;
        if (totalHeight > h) {
            itemGap = 0;
            int index = currentLetter != null ? indexStrings.indexOf(currentLetter) : -1;
            if (index < 0)
                index = Math.max(0, indexStrings.size() - 1);
            float topY = index * itemHeight + index * itemGap + getPaddingTop();


            // Scrolls just enough to bring the current item into view. With height 300, itemHeight
            // 20, no padding and index 20, topY is 400, so from offset 0 the item bottom at 420
            // overflows and the column animates to 300 - 420 = -120. Otherwise the existing offset
            // is only re-clamped.
            if (offsetY + topY < 0)
                moveTo(-topY, true);
            else if (offsetY + topY + itemHeight > getHeight())
                moveTo(getHeight() - topY - itemHeight, true);
            else
                setTranslateY(offsetY);
        } else {
            // Spreads the leftover space between items, so 26 items of 16 px in 540 px get a gap
            // of (540 - 416) / 25 = 4.96 px.
            itemGap = (h - totalHeight) / (count - 1);
            totalHeight = h;
            offsetY = 0;
        }
        invalidate();
    }

    private void moveTo(float offset, boolean animation) {
        if (!animation) {
            setTranslateY(offset);
        } else {
            // Scroller works in ints, so the start and the distance are truncated, and
            // computeScroll applies each frame through setTranslateY.
            scroller.startScroll(0, (int) offsetY, 0, (int) (offset - offsetY));
        }
        invalidate();
    }

    private void selectLetterAt(float y) {
        // Converts the touch into column coordinates and then walks the item bands. A y in a gap
        // between bands selects nothing, and the "·" entry never becomes current.
        y -= offsetY;
        float startY = getPaddingTop();
        float endY = startY + itemHeight;
        for (int i = 0, size = indexStrings.size(); i < size; i++) {
            if (startY <= y && y <= endY) {
                String letter = indexStrings.get(i);
                if (!letter.equals(currentLetter) && !"·".equals(letter)) {
                    currentLetter = letter;
                    invalidate();
                    notifyLetterChanged(true);
                }
                break;
            }
            startY = endY + itemGap;
            endY = startY + itemHeight;
        }
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        scroller = new Scroller(getContext());

        // The current letter is drawn in opaque white and the rest in opaque black until setColors
        // runs.
        selectedColor = 0xffffffff;
        normalColor = 0xff000000;

    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter, boolean fromTouch);
    }
}
