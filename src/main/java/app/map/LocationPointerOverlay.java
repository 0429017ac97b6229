/*
 * Draws a crosshair marker at one geographic location on an osmdroid map, with an optional text
 * label centered below it. The constructor reads size, stroke width, text size and colors from
 * resources and builds the crosshair path once; setLocation and setText only store values and
 * request no redraw. draw projects the stored location to screen pixels on every pass, and nothing
 * is drawn until setLocation has been called.
 */
package app.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.jaldavia.app.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class LocationPointerOverlay extends org.osmdroid.views.overlay.Overlay {
  private Path circlePath;
  private Paint paint;
  private GeoPoint location;
  private Point screenPoint;
  /**
   * Side of the square box the marker is drawn in; the circle itself has a quarter of this as its
   * radius.
   */
  private float radius;
  private final float strokeWidth;
  private final int color, textColor;
  private final float textSize;
  private String text;

  public LocationPointerOverlay(Context ctx) {
    super(ctx);
    this.circlePath = new Path();
    this.paint = new Paint();
    this.location = null;
    this.screenPoint = new Point();
    this.radius = ctx.getResources()
        .getDimensionPixelSize(R.dimen.location_pointer_radius);
    this.strokeWidth = ctx.getResources()
        .getDimension(R.dimen.location_pointer_stroke);
    this.textSize = ctx.getResources()
        .getDimension(R.dimen.location_pointer_text_size);
    this.textColor = ctx.getResources()
        .getColor(R.color.location_pointer_text_color);
    this.color = ctx.getResources().getColor(R.color.location_pointer);
    buildPath();
  }

  /**
   * Path coordinates lie in a radius by radius box centered at radius / 2: a circle of radius / 4
   * and four ticks from the circle out to the box edge. Example: radius 40 gives center 20, circle
   * radius 10, and the top tick runs from y 10 to y 0.
   */
  private void buildPath() {
    float centerPoint = (float) radius / 2;

    circlePath.reset();
    circlePath.addCircle(centerPoint, centerPoint, radius / 4, Path.Direction.CW);
    circlePath.moveTo(centerPoint, centerPoint - (radius / 4));
    circlePath.lineTo(centerPoint, centerPoint - (radius / 2));
    circlePath.moveTo(centerPoint, centerPoint + (radius / 4));
    circlePath.lineTo(centerPoint, centerPoint + (radius / 2));
    circlePath.moveTo(centerPoint - (radius / 4), centerPoint);
    circlePath.lineTo(centerPoint - (radius / 2), centerPoint);
    circlePath.moveTo(centerPoint + (radius / 4), centerPoint);
    circlePath.lineTo(centerPoint + (radius / 2), centerPoint);
  }

  @Override protected void draw(Canvas canvas, MapView osmv, boolean shadow) {
    if (shadow) {
      return;
    }
    if (location == null) {
      return;
    }

    osmv.getProjection()
        .toPixels(location, screenPoint);
    canvas.save();
    // Offsets by half the box so the crosshair center sits on the projected point.
    canvas.translate(screenPoint.x - (float) radius / 2, screenPoint.y - (float) radius / 2);
    paint.reset();

    // Draw path outline
    paint.setStrokeWidth(strokeWidth * 2);
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawPath(circlePath, paint);

    // Draw path.
    paint.setStrokeWidth(strokeWidth);
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawPath(circlePath, paint);

    // Reset clears the stroke style and width so the text is drawn with the default fill style.
    paint.reset();

    if(text != null) {
      // Draw shadow text
      paint.setSubpixelText(true);
      paint.setAntiAlias(true);
      paint.setFakeBoldText(true);
      paint.setTextSize(textSize);
      paint.setColor(textColor);
      paint.setShadowLayer(2, 0, 0, 0xFF333333);

      // Draw the text centered below the pointer
      float textWidth = paint.measureText(text);
      // Moves to the box's horizontal center; x of -textWidth / 2 centers the text, and a baseline
      // of radius * 2 - descent puts the text bottom 1.5 radius below the marker center.
      canvas.translate(radius / 2, 0);
      canvas.drawText(text, 0, text.length(), -textWidth / 2,
          radius * 2 - paint.descent(), paint);
    }
    canvas.restore();
  }

  /**
   * Replaces the stored point; the map shows it at its next redraw.
   */
  public void setLocation(double latitude, double longitude) {
    this.location = new GeoPoint(latitude, longitude);
  }

  /**
   * Null removes the label on the next draw.
   */
  public void setText(String text) {
    this.text = text;
  }
}
