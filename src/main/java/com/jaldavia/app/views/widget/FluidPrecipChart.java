/*
 * Draws precipitation over time as a filled, round-cornered area chart scaled to maxAmount, with
 * dashed light, moderate and heavy threshold lines behind tag-shaped labels, a dashed "now" marker
 * and a touch pointer. setPrecipitation turns a Splash.Precip list into the amounts, the scale,
 * the no-precipitation flag and the now column, and onDraw paints the fill, lines, marker and
 * pointer in that order. Touches snap to the nearest sample, move the pointer and are reported
 * through PrecipListener. setAnimationIndex moves the pointer while no finger is down.
 * drawNowMarker reads the label layout built in onSizeChanged.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Splash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FluidPrecipChart extends View {
    /**
     * Scratch path shared by the fill, the threshold lines and the pointer; each of them resets it
     * first.
     */
    private Path path = new Path();
    private float maxAmount;
    private List<Float> amounts = new ArrayList<Float>(50);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private Paint textBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path labelPath = new Path();
    private DashPathEffect dashEffect;
    private PathEffect cornerEffect;
    private float textSize;
    private int textColor;
    private float textPadding;
    /**
     * Pointer x in pixels; -1 keeps the pointer hidden until a touch or setAnimationIndex places
     * it.
     */
    private float pointerX = -1;
    private float pointerWidth;
    /**
     * The last index sent to onIndexChanged, so moves within one column are not reported twice.
     */
    private int lastIndex = -1;
    private PrecipListener listener;
    private int fillColor;
    private boolean touching;
    /**
     * True when there are no samples or the largest amount is 0; in that case the fill is skipped
     * and the scale is fixed at 4.
     */
    private boolean noPrecip = true;
    private float strokeWidth;
    private float labelWidth;
    private float cornerRadius;
    private int animationIndex;
    private String lightLabel;
    private String moderateLabel;
    private String heavyLabel;
    private StaticLayout nowLayout;
    private String nowLabel;
    private Rect nowBounds = new Rect();
    private boolean showNow = true;
    private int nowIndex;
    private int nowPadding;

    public FluidPrecipChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FluidPrecipChart(Context context) {
        super(context);
        init(context);
    }

    /**
     * Draws a black triangle 6 pointer widths across and 4 deep at the top, then a line down to
     * the bottom. fillPaint.reset also clears the corner effect that onDraw gave the fill.
     */
    private void drawPointer(Canvas canvas) {
        fillPaint.reset();
        path.reset();
        path.moveTo(pointerX - pointerWidth * 3, 0);
        path.lineTo(pointerX + pointerWidth * 3, 0);
        path.lineTo(pointerX, pointerWidth * 4);
        path.close();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStrokeWidth(pointerWidth);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, fillPaint);
        canvas.drawLine(pointerX, pointerWidth * 4, pointerX, getHeight(), fillPaint);
    }

    private void drawLevelLine(String label, double boundary, int color, Canvas canvas) {
        // A line is drawn when its value is at most 3 or below the scale top. So light (0.3) and
        // moderate (3) always show, and heavy (10) shows only when maxAmount exceeds 10.
        if (!(maxAmount > boundary || boundary <= 3.0)) {
            return;
        }
        // Distance above the bottom, in proportion to the scale. With maxAmount 4 and height 200,
        // light sits 15 px up and moderate 150 px up. A value past the top, such as 3 with
        // maxAmount 1.5 (400 px), is pinned four text sizes below the top.
        float offset = (float) (boundary / maxAmount * getHeight());
        if (offset > getHeight()) {
            offset = getHeight() - textSize * 4;
        }
        path.reset();
        // The dash starts at labelWidth, where the label tag ends.
        path.moveTo(labelWidth, getHeight() - offset);
        path.lineTo(getWidth(), getHeight() - offset);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(dashEffect);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, linePaint);
        //reset the paint
        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Paint.Align.LEFT);
        linePaint.setColor(textColor);
        linePaint.setLinearText(true);
        linePaint.setSubpixelText(true);
        linePaint.setTextSize(textSize);
        canvas.save();
        // labelPath lies above y = 0, so moving the origin to the line sets the tag on top of it.
        // The text baseline is raised by the descent so the text fits inside the tag.
        canvas.translate(0, getHeight() - offset);
        textBgPaint.setStrokeWidth(2.0f);
        textBgPaint.setColor(color);
        textBgPaint.setAlpha(240);
        textBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(labelPath, textBgPaint);
        canvas.restore();
        canvas.drawText(label, textPadding, getHeight() - offset - linePaint.descent(), linePaint);
    }

    private void drawNowMarker(Canvas canvas) {
        // Shifts everything right by half the label width, before the early returns; onDraw's save
        // and restore undo this. The label, centered on the line, then starts at the column's x
        // less half the padding, so column 0 stays inside the view.
        canvas.translate(nowLayout.getWidth() / 2, 0);

        if (!showNow || amounts.isEmpty()) {

            return;
        }
        // Column width as the fill uses it. The marker x is nowIndex * width.
        float width = (float) getWidth() / amounts.size();

        if (nowIndex == -1) {
            return;
        }

        linePaint.setPathEffect(dashEffect);
        linePaint.setColor(0xFF009FE3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        // Dashed vertical line at x = nowIndex * column width before the shift. For example, width
        // 240 with 24 samples and nowIndex 4 gives x = 40.
        canvas.drawLine(nowIndex * width, nowPadding / 2, nowIndex * width, getHeight() - nowBounds.height(), linePaint);

        fillPaint.setColor(0xFF009FE3);
        fillPaint.setStyle(Paint.Style.FILL);

        canvas.save();
        canvas.translate(nowIndex * width - nowLayout.getWidth() / 2, nowPadding / 2);

        // Background box padded by nowPadding/2 on the left, right and bottom; the text is nudged
        // down by nowPadding/4 inside it.
        canvas.drawRect(-nowPadding / 2, 0, nowLayout.getWidth() + nowPadding / 2, nowLayout.getHeight() + nowPadding / 2, fillPaint);
        canvas.translate(0, nowPadding / 4);
        nowLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Builds 24 random amounts in [0, 2) for the layout-editor preview, which init uses in edit
     * mode.
     */
    public static List<Splash.Precip> createSampleData() {
        List<Splash.Precip> sampleData = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            Splash.Precip curr = new Splash.Precip();
            curr.precipAmount = (float) (Math.random() * 2.0);
            sampleData.add(curr);
        }
        return sampleData;
    }

    private void init(Context context) {
        cornerRadius = context.getResources().getDimension(R.dimen.precip_corner_radius);

        cornerEffect = new CornerPathEffect(cornerRadius);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics());
        textColor = getResources().getColor(R.color.precip_text_color);
        textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        float dashLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        dashEffect = new DashPathEffect(new float[]{dashLength, dashLength}, 0);
        fillColor = context.getResources().getColor(R.color.precip_fill_color);
        lightLabel = getResources().getString(R.string.precip_label_light);
        moderateLabel = getResources().getString(R.string.precip_label_moderate);
        heavyLabel = getResources().getString(R.string.precip_label_heavy);
        pointerWidth = context.getResources().getDimension(R.dimen.splash_pointer_width);

        strokeWidth = context.getResources().getDimension(R.dimen.precip_legend_stroke);
        nowLabel = getContext().getString(R.string.precip_label_now);
        nowPadding = getResources().getDimensionPixelSize(R.dimen.precip_now_padding);
        updateLabelPath();
        if (isInEditMode()) {
            setPrecipitation(createSampleData());
            nowIndex = 4;
        }
    }

    /**
     * Builds the tag shape behind each threshold label. It is a box textSize + descent tall above
     * y = 0 and as wide as the widest label plus padding on both sides, with its right side
     * slanting out to 1.2 times that width at the base. Example: a widest label of 50 px with
     * padding 2 gives 54, so labelWidth is 64.8.
     */
    private void updateLabelPath() {
        fillPaint.setTextSize(textSize);

        labelPath.reset();
        float width = Math.max(Math.max(fillPaint.measureText(lightLabel), fillPaint.measureText(heavyLabel)), fillPaint.measureText(moderateLabel)) + textPadding * 2;
        labelPath.moveTo(0, 0);
        labelPath.lineTo(0, -textSize - fillPaint.descent());
        labelPath.lineTo(width, -textSize - fillPaint.descent());
        labelPath.lineTo(width * 1.2f, 0);
        labelPath.lineTo(0, 0);
        labelWidth = width * 1.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float xWidth;

        if (!noPrecip) {
            xWidth = (float) getWidth() / amounts.size();

            path.reset();


            // Each sample is a vertex at x = i * column width, with y scaled so maxAmount reaches
            // the top. For example, amount 0.75 with maxAmount 1.5 on a 200 px view gives y = 100.
            path.moveTo(0, getHeight() - amounts.get(0) / maxAmount * getHeight());
            fillPaint.setPathEffect(cornerEffect);
            fillPaint.setColor(fillColor);

            for (int i = 1; i < amounts.size(); i++) {
                float y = getHeight() - amounts.get(i) / maxAmount * getHeight();
                path.lineTo(i * xWidth, y);
            }

            //bottom corners
            path.lineTo(amounts.size() * xWidth + cornerRadius * 2, getHeight());
            // The two bottom corners lie 2 * cornerRadius beyond each side, so the corner effect
            // rounds them outside the view.
            path.lineTo(-cornerRadius * 2, getHeight());

            path.close();
            fillPaint.setStyle(Paint.Style.FILL);

            canvas.drawPath(path, fillPaint);

                linePaint.setColor(fillColor);
        }
            linePaint.setPathEffect(dashEffect);

            drawLevelLine(lightLabel, 0.3, 0xFFFDCA08, canvas);
            drawLevelLine(moderateLabel, 3d, 0xFFF05A24, canvas);
            drawLevelLine(heavyLabel, 10d, 0xFFC0272D, canvas);
            canvas.save();
            drawNowMarker(canvas);
            canvas.restore();
            if (pointerX >= 0 && isEnabled()) {
                drawPointer(canvas);
            }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        fillPaint.setTextSize(textSize);

        TextPaint textPaint = new TextPaint(fillPaint);
        textPaint.setColor(Color.WHITE);
        // A one-line white layout exactly as wide as the label needs, at the chart's text size. It
        // is built here, once the view has a size, because drawNowMarker draws it.
        nowLayout = new StaticLayout(nowLabel, textPaint, (int) Math.ceil(Layout.getDesiredWidth(nowLabel, textPaint)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called before the enabled check, so the parent stops intercepting as soon as a touch
        // arrives. true is returned even when the view is disabled, so the event is consumed
        // either way.
        getParent().requestDisallowInterceptTouchEvent(true);

        if (!isEnabled()) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            getParent().requestDisallowInterceptTouchEvent(true);

            int index = sampleIndexAt(event.getX());
            // The pointer snaps to the chosen column's x, not to the finger's x.
            pointerX = index * ((float) getWidth() / amounts.size());
            invalidate();

            if (listener != null) {
                listener.onTouchStart();
                listener.onIndexChanged(index);
                lastIndex = index;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int index = sampleIndexAt(event.getX());
            pointerX = index * ((float) getWidth() / amounts.size());

            if (listener != null) {
                if (index != lastIndex) {
                    listener.onIndexChanged(index);
                    lastIndex = index;
                }
            }

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // The pointer stays where the finger left it; only the touching flag and the listener
            // are updated.
            touching = false;
            if (listener != null) {
                listener.onTouchEnd();
            }
        }

        return true;
    }

    /**
     * Snaps to the nearest sample. Example: width 240 with 24 samples gives 10 px columns, so
     * x = 14 maps to (int)(1.4 + 0.5) = 1. Touches past either end keep to the first or last sample.
     */
    private int sampleIndexAt(float x) {
        int index = (int) (x / ((float) getWidth() / amounts.size()) + .5f);
        return Math.max(0, Math.min(index, amounts.size() - 1));
    }

    public void setAnimationIndex(int index) {
        animationIndex = index;
        // During a touch the finger controls the pointer, so animation steps only record the
        // index.
        if (!touching) {
            pointerX = ((float) getWidth() / amounts.size()) * index;
            invalidate();
        }
    }

    public void setListener(PrecipListener listener) {
        this.listener = listener;
    }

    public void setPrecipitation(List<Splash.Precip> precipitation) {
        amounts.clear();
        float max = -1;
        long now = System.currentTimeMillis();
        // Defaults to column 0 when there are samples. The loop then moves it to the last sample,
        // in list order, whose time is at or before now.
        nowIndex = precipitation.size() > 0 ? 0 : -1;
        for (Splash.Precip precip : precipitation) {
            if (max < precip.precipAmount) {
                max = precip.precipAmount;
            }
            Date dateTime = precip.getDateTime();
            if (dateTime != null && dateTime.getTime() <= now) {
                nowIndex = amounts.size();
            }
            amounts.add(precip.precipAmount);
        }

        noPrecip = amounts.isEmpty() || max == 0;
        //add a little top padding if there's precip, otherwise float
        //up a bit to show legend
        maxAmount = noPrecip ? 4 : (float) Math.max(1.5, Math.ceil(max / .5d) * .5f);

        invalidate();
    }

    public void setShowNow(boolean showNow) {
        // No redraw is requested, so the change shows on the next draw.
        this.showNow = showNow;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        updateLabelPath();
    }

    public interface PrecipListener {
        void onIndexChanged(int index);

        void onTouchStart();

        void onTouchEnd();
    }
}
