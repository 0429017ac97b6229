/*
 * Draws a shadow drawable across this layout's full width, just under one child and on top of the
 * children. setShadow loads the drawable and marks its bounds dirty. draw then recomputes the
 * bounds from the anchor's height on the next frame, and onSizeChanged marks them dirty again once
 * a shadow is set.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ShadowLinearLayout extends LinearLayout {

    private boolean boundsDirty;
    private Drawable shadowDrawable;
    private Rect clipRect = new Rect();
    private View shadowAnchor;


    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (shadowDrawable != null) {
            if (boundsDirty) {
                // Shadow sits right below the anchor view
                shadowDrawable.setBounds(0, shadowAnchor.getHeight(), getWidth(), shadowAnchor.getHeight() + shadowDrawable.getIntrinsicHeight());
                boundsDirty = false;
            }
            canvas.save();
            canvas.getClipBounds(clipRect);
            // Shifts by the clip's left edge, so the shadow follows the visible area when the
            // canvas is clipped or scrolled sideways.
            canvas.translate(clipRect.left, 0);
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shadowDrawable != null) {
            boundsDirty = true;
        }
    }

    /**
     * Draws drawable shadowRes as a shadow just below child.
     */
    public void setShadow(final int shadowRes, View child) {
        shadowDrawable = androidx.core.content.ContextCompat.getDrawable(getContext(), shadowRes);
        shadowAnchor = child;
        boundsDirty = true;
        // A LinearLayout without a background is flagged as not drawing itself, which lets the
        // framework skip draw(); this clears that flag.
        setWillNotDraw(false);
        invalidate();
    }
}
