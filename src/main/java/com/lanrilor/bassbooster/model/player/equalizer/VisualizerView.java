/*
 * Draws the bytes passed to setVisualizerData as a chain of line segments, each joining sample i
 * to sample i+1 across the full width. Setting data or toggling enabled only stores the state and
 * invalidates; onDraw does all the mapping to pixels.
 */
package com.lanrilor.bassbooster.model.player.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the latest waveform (unsigned 8-bit samples, 128 = silence) as one line across the view.
 * Nothing is drawn while disabled, that is while the music is paused.
 */
public class VisualizerView extends View {

    private byte[] waveform;
    private float[] points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80FFFFFF);
        paint.setStrokeWidth(2);
    }

    public void setVisualizerData(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isEnabled() || waveform == null || waveform.length < 2) {
            return;
        }
        int count = waveform.length - 1;
        // One segment needs four floats, so n samples need (n-1)*4. The array is reused and grown
        // only when a longer waveform arrives.
        if (points == null || points.length < count * 4) {
            points = new float[count * 4];
        }
        float half = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            points[i * 4] = getWidth() * i / (float) count;
            // Maps a sample onto the height. With height 200 (half 100), byte 0 lands at y 0, 128
            // at y 100 and 255 at about y 199.
            points[i * 4 + 1] = half + ((waveform[i] & 0xFF) - 128) * half / 128;
            points[i * 4 + 2] = getWidth() * (i + 1) / (float) count;
            points[i * 4 + 3] = half + ((waveform[i + 1] & 0xFF) - 128) * half / 128;
        }
        canvas.drawLines(points, 0, count * 4, paint);
    }
}
