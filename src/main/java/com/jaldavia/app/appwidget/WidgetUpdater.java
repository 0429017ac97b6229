package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks this app's widget providers to refresh every placed widget. Each provider gets an
 * APPWIDGET_UPDATE broadcast with its widget ids and the extras of the intent given.
 */
public class WidgetUpdater {
    private final Context context;

    public WidgetUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The ids of all widgets of this app's providers; empty when none is placed.
     */
    public static List<Integer> getWidgetIds(Context context, AppWidgetManager manager) {
        List<Integer> ids = new ArrayList<>();
        if (manager == null) {
            return ids;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())) {
                for (int id : manager.getAppWidgetIds(info.provider)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public void updateWidgets(Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids.length > 0) {
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                if (intent != null && intent.getExtras() != null) {
                    update.putExtras(intent.getExtras());
                }
                context.sendBroadcast(update);
            }
        }
    }
}
