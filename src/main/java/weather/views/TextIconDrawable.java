/*
 * Draws a short text string as a drawable, centered in its bounds and sized from the smaller side.
 * The public constructor resolves a color resource and loads the condensed font from assets. The
 * protected one takes these already resolved, which lets the constant state make a copy without a
 * Context.
 */
package weather.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;

public class TextIconDrawable extends Drawable {
    private final String text;
    private Paint paint;

    public TextIconDrawable(Context context, String text, @ColorRes int color) {
        this(text,
            context.getResources().getColor(color),
            Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf"));
    }

    protected TextIconDrawable(String text, int color, Typeface type) {
        this.paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG
            |Paint.ANTI_ALIAS_FLAG
            |Paint.LINEAR_TEXT_FLAG);
        this.text = text;
        paint.setColor(color);
        paint.setTypeface(type);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // Text size follows the smaller side, e.g. bounds of 55x44 give a text size of 16.
        final float textSize = Math.min(bounds.width(), bounds.height()) / 2.75f;
        paint.setTextSize(textSize);

        canvas.save();
        // Drawing is done relative to the bounds origin; save and restore undo the translate for
        // anything drawn later on the same canvas.
        canvas.translate(bounds.left, bounds.top);

        final float centerX = bounds.width() / 2;
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit vertically centered rather than on the midline.
        final float centerY = bounds.height() / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, centerX, centerY, paint);

        canvas.restore();
    }

    @Override
    public ConstantState getConstantState() {
        return new ConstantState() {
            @Override
            public int getChangingConfigurations() {
                return 0;
            }

            @Override
            public Drawable newDrawable() {
                // The copy takes the text, the current paint color and the typeface; the color
                // filter is not passed along.
                return new TextIconDrawable(text, paint.getColor(), paint.getTypeface());
            }
        };
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
