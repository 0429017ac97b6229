/*
 * Draws a sun-path dial: a dashed circle clipped above the label row, a dot at each end of the
 * arc, the sun icon placed on the arc by angle, and sunrise and sunset labels in the bottom
 * corners. onMeasure derives one dimension from the other and fills the two label rectangles.
 * onDraw and arcWidth read those rectangles, so they depend on a measure pass first. setSunTimes
 * requests a new layout because the label widths change, while setAngle only redraws.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaldavia.app.R;

public class SunDialView extends View {
    private Drawable sunIcon;

    private float knobRadius;
    private Rect iconBounds = new Rect();
    private int dialWidth;
    private int backgroundColor;
    /**
     * Under drawSunIcon's mapping, 180 puts the sun at the right end of the arc.
     */
    private float angle = 180;
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect leftLabelBounds = new Rect();
    private Rect rightLabelBounds = new Rect();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private String sunriseText;
    private String sunsetText;

    public SunDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void drawSunIcon(Canvas canvas, int width, float angle) {
        //draw the sun knob
        int r = width / 2;
        // The icon center moves along the arc with the angle in degrees: x = width/2 -
        // r*cos(angle), y = r - r*sin(angle). For width 200, angle 0 gives (0, 100), the left end;
        // 90 gives (100, 0), the top; 180 gives (200, 100), the right end.
        int xcentre = width - (int) (width / 2f + r * Math.cos(Math.toRadians(angle)));
        int ycentre = width / 2 - (int) (r * Math.sin(Math.toRadians(angle)));
        // The bottom is the top plus the full intrinsic height, so an odd height such as 25 keeps
        // all 25 px instead of losing one to integer halving.
        iconBounds.set(xcentre - sunIcon.getIntrinsicWidth() / 2,
                ycentre - sunIcon.getIntrinsicHeight() / 2,
                xcentre + sunIcon.getIntrinsicWidth() / 2,
                ycentre - sunIcon.getIntrinsicHeight() / 2 + sunIcon.getIntrinsicHeight());
        sunIcon.setBounds(iconBounds);
        sunIcon.draw(canvas);
    }

    private int arcWidth(int totalWidth) {

        // The arc runs from the middle of the left label to the middle of the right one. Example:
        // width 300 with labels 40 and 50 px wide gives 300 - 25 - 20 = 255.
        return totalWidth - rightLabelBounds.width() / 2 - leftLabelBounds.width() / 2;
    }

    private void init(Context context) {
        dialWidth = context.getResources().getDimensionPixelSize(R.dimen.sundial_width);

        strokePaint.setStyle(Paint.Style.STROKE);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        strokePaint.setPathEffect(new DashPathEffect(new float[]{dp, dp}, 0));
        strokePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.sundial_stroke));
        strokePaint.setColor(getResources().getColor(R.color.sun_dial_stroke));
        textPaint.setColor(strokePaint.getColor());
        sunIcon = ContextCompat.getDrawable(getContext(), R.drawable.sundial);

        knobRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());

        backgroundColor = context.getResources().getColor(R.color.actual_weather_background_color);
        textSize = context.getResources().getDimension(R.dimen.sundial_text_size);
        if (isInEditMode()) {
            sunriseText = "07:00";
            sunsetText = "23:00";
            angle = 45;
        }

    }

    public void setSunTimes(String sunrise, String sunset) {
        sunriseText = sunrise;
        sunsetText = sunset;
        // The label text changes the measured size and the label rectangles, so this needs a
        // layout pass rather than just a redraw.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int sunDialWidth = arcWidth(getWidth());
        float radius = sunDialWidth / 2;

        textPaint.setColor(Color.RED);
        canvas.save();
        //draw the arc
        canvas.clipRect(0, 0, getWidth(), leftLabelBounds.top);
        canvas.translate(leftLabelBounds.width() / 2, leftLabelBounds.height());
        textPaint.setColor(strokePaint.getColor());
        canvas.drawCircle(radius, radius, sunDialWidth / 2f, strokePaint);

        //draw the knob
        canvas.drawCircle(0, radius, knobRadius / 2f, textPaint);
        canvas.drawCircle(sunDialWidth, radius, knobRadius / 2f, textPaint);

        //draw the sun
        drawSunIcon(canvas, sunDialWidth, angle);
        canvas.restore();

        //draw the labels
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        if (sunriseText != null) {
            canvas.drawText(sunriseText, leftLabelBounds.left, leftLabelBounds.bottom, textPaint);
        }
        if (sunsetText != null) {
            // Both labels share one baseline: the bottom of the view, as set in onMeasure.
            canvas.drawText(sunsetText, rightLabelBounds.left, leftLabelBounds.bottom, textPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        textPaint.setTextSize(textSize);
        // At this point leftLabelBounds only holds the sunrise text bounds, used for its height.
        // It is rewritten as a position rectangle at the end of this method.
        leftLabelBounds.set(0, 0, 0, 0);
        if (sunriseText != null) {
            textPaint.getTextBounds(sunriseText, 0, sunriseText.length(), leftLabelBounds);
        }


        // A given width sets the height to half the width plus the label height; for example,
        // width 300 with label height 20 gives 170. Otherwise a given height sets width = (height
        // - label height) * 2. If both are unspecified the view cannot size itself and throws.
        if (modeW != MeasureSpec.UNSPECIFIED) {
            height = width / 2 + leftLabelBounds.height();
        } else if (modeH != MeasureSpec.UNSPECIFIED) {
            width = (height - leftLabelBounds.height()) * 2;

        } else {
            throw new IllegalArgumentException("Width or height needs to be specified");
        }
        setMeasuredDimension(width, height);

        rightLabelBounds.set(0, 0, 0, 0);

        // The sunset label box is textSize tall at the bottom and right-aligned to its text width.
        // With no sunset text it has zero width at the right edge.
        rightLabelBounds.set(getMeasuredWidth(), (int) (getMeasuredHeight() - textSize), getMeasuredWidth(), getMeasuredHeight());
        if (sunsetText != null) {
            float len = textPaint.measureText(sunsetText);
            rightLabelBounds.left = (int) (getMeasuredWidth() - len - 0.5f);
        }

        // The sunrise label starts at x = 0 and is as wide as its text, rounded to the nearest
        // pixel; arcWidth and onDraw read this width.
        leftLabelBounds.set(0, (int) (getMeasuredHeight() - textSize), 0, getMeasuredHeight());
        if (sunriseText != null) {
            float len = textPaint.measureText(sunriseText);
            leftLabelBounds.right = (int) (len + 0.5f);
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }
}
