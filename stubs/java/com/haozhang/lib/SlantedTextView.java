// Stand-in for android-slanted-textview: a corner ribbon drawn in code, a slanted band across
// the top-left corner in the background colour with the text written along it.
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SlantedTextView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float slantedLength;
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    /**
     * No XML attributes are read here, and the band always has the one corner layout with a fixed
     * 20dp length; the library also reads its slanted attributes and offers other corner modes and
     * a settable length.
     */
    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        slantedLength = 20 * density;
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public SlantedTextView setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
        return this;
    }

    public SlantedTextView setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public SlantedTextView setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
        return this;
    }

    public SlantedTextView setSlantedBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        Path band = new Path();
        band.moveTo(w, 0);
        band.lineTo(0, h);
        band.lineTo(0, h - slantedLength);
        band.lineTo(w - slantedLength, 0);
        band.close();
        canvas.drawPath(band, backgroundPaint);

        canvas.save();
        float cx = (w - slantedLength / 2) / 2;
        float cy = (h - slantedLength / 2) / 2;
        canvas.rotate(-45, cx, cy);
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, cx, baseline, textPaint);
        canvas.restore();
    }
}
