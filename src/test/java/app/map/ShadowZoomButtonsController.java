package app.map;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric builds no zoom buttons for osmdroid's MapView: their enabling is a no-op here. */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
