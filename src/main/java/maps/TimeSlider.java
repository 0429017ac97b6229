/* The frame slider of a map screen: one step per animation frame. */
package maps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TimeSlider extends AppCompatSeekBar {
    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxIndex(int maxIndex) {
        setMax(Math.max(0, maxIndex));
    }
}
