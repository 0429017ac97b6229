/*
 * The drawer's feedback item: does what the FAQ screen's feedback button does.
 */
package app.weather;

import android.app.Activity;

import support.SupportActions;

public class SessionTracker {

    public static void sendFeedback(Activity activity) {
        SupportActions.openFeedback(activity);
    }
}
