/*
 * A map overlay view that animates lightning strikes at screen points and tells a listener when
 * each strike fades and when all animations end. addFlashes queues strikes and starts drawing.
 * onDraw keeps calling invalidate while any strike is still animating. All overlays share a static
 * display offset that shifts every point drawn.
 */
package com.jaldavia.app.views.flash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaldavia.app.R;
import com.jaldavia.app.model.FlashItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyFlashOverlay extends View {
  private static Drawable flashIcon;
  /**
   * Static, so every overlay shares one offset. Zero until the map moves.
   */
  public static Point translation = new Point();
  private FlashListener listener;
  private Paint paint;
  private int strikeRadius;
  private List<AnimatedFlash> pendingFlashes = new ArrayList<>();
  private List<FlashItem> flashes = new ArrayList<>();

  public MyFlashOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    if (flashIcon == null) {
      flashIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_flash_bigger);
    }
    // strikeRadius is twice the dimension; the outer ring reaches twice this again.
    strikeRadius = getResources().getDimensionPixelSize(R.dimen.flash_strike_radius) * 2;
    float strokeWidth = getResources().getDimensionPixelSize(R.dimen.flash_range_stroke_width);
    paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
  }

  public void addFlashes(List<AnimatedFlash> flashes) {
    // pendingFlashes holds strikes still animating, while flashes keeps their FlashItems, which
    // are passed to onFlashesExpired.
    pendingFlashes.addAll(flashes);
    for (AnimatedFlash strike : flashes) {
      this.flashes.add(strike.flash);
    }
    invalidate();
  }

  public void clear() {
    pendingFlashes.clear();
  }

  /**
   * The strikes' screen points belong to the old zoom, so they are handed over as faded at once.
   */
  public void onZoomChanged() {
    if (listener == null) {
      pendingFlashes.clear();
      return;
    }
    Iterator<AnimatedFlash> it = pendingFlashes.iterator();
    while (it.hasNext()) {
      AnimatedFlash strike = it.next();
      listener.onFlashFaded(strike.flash);
      it.remove();
    }
    listener.onFlashesExpired(flashes);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (pendingFlashes.size() == 0) {
      return;
    }
    long now = System.currentTimeMillis();
    Iterator<AnimatedFlash> it = pendingFlashes.iterator();
    while (it.hasNext()) {
      AnimatedFlash strike = it.next();
      long diff = now - strike.time;
      // One phase lasts 250 ms. For example, a 100 ms old strike has relT 0.4 and is growing, and
      // one 375 ms old has relT 1.5 and is fading. After 500 ms, relT is above 2 and the strike is
      // removed.
      float relT = diff > 0 ? (float)diff / 250.0F : 0;
      if (relT > 2.0F) {
        it.remove();
        continue;
      }

      boolean fill = true;
      // In the fading phase, relT runs back down from 1 to 0 and only the icon is drawn; the
      // listener gets onFlashFaded on each frame of this phase.
      if (relT > 1) {
        if (listener != null) listener.onFlashFaded(strike.flash);
        fill = false;
        relT = 1 - (relT - 1);
      }

      int xx = strike.x + translation.x;
      int yy = strike.y + translation.y;

      // Draw the rings
      if (fill) {
        canvas.drawCircle(xx, yy, strikeRadius * 2 * relT, paint);
        canvas.drawCircle(xx, yy, strikeRadius * relT, paint);
      }

      // Draw the icon
      if (relT > 0) {
        // The icon's half-width grows from strikeRadius toward twice that as relT nears 1, then
        // shrinks back the same way.
        int localStrikeRadius = (int)(strikeRadius * (1 + relT));
        flashIcon.setBounds(xx - localStrikeRadius, yy - localStrikeRadius, xx + localStrikeRadius, yy + localStrikeRadius);
        flashIcon.draw(canvas);
      }
    }

    // Redrawing continues while strikes remain; the frame that empties the list reports all
    // flashes as expired.
    if (pendingFlashes.size() > 0) {
      invalidate();
    } else if (listener != null) {
      listener.onFlashesExpired(flashes);
    }
  }

  public void setListener(FlashListener listener) {
    this.listener = listener;
  }

  public void setDisplayTranslation(Point translation) {
    // The point is stored by reference in the static field, so it affects every overlay, and later
    // changes to it shift the drawing.
    MyFlashOverlay.translation = translation;
  }

  // Inner classes

  public static class AnimatedFlash {
    FlashItem flash;
    long time;
    int x, y;

    public AnimatedFlash(Point point, FlashItem flash, long time) {
      this.time = time;
      this.flash = flash;
      this.x = point.x;
      this.y = point.y;
    }
  }

  public interface FlashListener {
    void onFlashFaded(FlashItem flash);
    void onFlashesExpired(List<FlashItem> flashes);
  }
}
