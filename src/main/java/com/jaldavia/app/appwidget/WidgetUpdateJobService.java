/*
 * Queues widget refresh work with JobIntentService and runs it in the background through
 * WidgetUpdater. start enqueues an intent that may carry extras, onHandleWork passes that intent
 * to WidgetUpdater.updateWidgets, and update checks that any widget exists before enqueueing.
 */
package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * JobService to update the widget data.
 */
public class WidgetUpdateJobService extends JobIntentService {

    /**
     * JobIntentService requires the same job id on every enqueue for this service class.
     */
    public static final int UPDATE_SERVICE_JOB_ID = 1002;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        // A null bundle leaves a bare intent with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        JobIntentService.enqueueWork(context,
                WidgetUpdateJobService.class,
                UPDATE_SERVICE_JOB_ID,
                intent);
    }

    /**
     * Requests an update of the widgets, if any widgets exist
     */
    public static void update(Context context) {
        // Skips enqueueing when WidgetUpdater finds no widget ids, so no job is scheduled when no
        // widgets are placed.
        if (WidgetUpdater.getWidgetIds(context, AppWidgetManager.getInstance(context)).size() > 0) {
            WidgetUpdateJobService.start(context);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Runs on JobIntentService's background thread, so the updater may block here; a fresh
        // updater is made for each job.
        new WidgetUpdater(this).updateWidgets(intent);
    }
}
