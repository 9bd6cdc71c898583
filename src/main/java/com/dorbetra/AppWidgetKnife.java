/*
 * Home-screen widget provider with five buttons, each launching AndroidRuler or
 * AndroidRulerLandscape. onUpdate fills the ButtonID table, buildUpdate wires each button to a
 * PendingIntent from getLaunchPendingIntent, and the result is pushed to the widget ids given or,
 * through updateWidget, to the THIS_APPWIDGET component. Every broadcast the provider receives
 * ends with updateWidget rebuilding the views.
 */
package com.dorbetra;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

public class AppWidgetKnife  extends AppWidgetProvider{
	static final String TAG = "SettingsAppWidgetProvider";

    static final ComponentName THIS_APPWIDGET =
            new ComponentName("com.utooo.android.knife",
                    "com.utooo.android.knife.AppWidgetProvider");
    /**
     * Shared button codes, read by buildUpdate in slot order for btn_action1 to btn_action5; only
     * onUpdate fills it, so a build before any onUpdate sees the default zeros.
     */
    public static int ButtonID[]=new int[5];

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
    	ButtonID[0]=15;
		ButtonID[1]=3;
		ButtonID[2]=16;
		ButtonID[3]=12;
		ButtonID[4]=8;
        // Update each requested appWidgetId
        RemoteViews view = buildUpdate(context, -1);

        // One RemoteViews built once serves every requested id; an empty id array updates nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], view);
        }
    }
    static RemoteViews buildUpdate(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget);

        views.setOnClickPendingIntent(R.id.btn_action1, getLaunchPendingIntent(
                context, appWidgetId, ButtonID[0]));
        views.setOnClickPendingIntent(R.id.btn_action2, getLaunchPendingIntent(
                context, appWidgetId, ButtonID[1]));
        views.setOnClickPendingIntent(R.id.btn_action3, getLaunchPendingIntent(
                context, appWidgetId, ButtonID[2]));
        views.setOnClickPendingIntent(R.id.btn_action4, getLaunchPendingIntent(
                context, appWidgetId, ButtonID[3]));
        views.setOnClickPendingIntent(R.id.btn_action5, getLaunchPendingIntent(
                context, appWidgetId, ButtonID[4]));
        
		return views;
    }
    public static void updateWidget(Context context) {
        RemoteViews views = buildUpdate(context, -1);

        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        gm.updateAppWidget(THIS_APPWIDGET, views);
    }
    private static PendingIntent getLaunchPendingIntent(Context context, int appWidgetId,
            int buttonId) {
        Intent launchIntent = new Intent();
        // buttons 12 and 8 open the landscape activity
        if(buttonId==12 || buttonId==8){
        	launchIntent.setClass(context,AndroidRulerLandscape.class);
        }else{
        	launchIntent.setClass(context,AndroidRuler.class);
        }
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // The data URI makes each button's intent differ, so the five PendingIntents sharing
        // request code 0 stay distinct; button 12 gives custom:12 and opens AndroidRulerLandscape,
        // while button 15 gives custom:15 and opens AndroidRuler.
        launchIntent.setData(Uri.parse("custom:" + buttonId));
        PendingIntent pi = PendingIntent.getActivity(context, 0 /* no requestCode */,
                launchIntent, 0 /* no flags */);
        return pi;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts, such as the one that
        // leads to onUpdate, before the extra handling below.
        super.onReceive(context, intent);
        // Check for the ALTERNATIVE intent
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            // getSchemeSpecificPart turns custom:15 back into 15, which parseInt reads.
            Integer.parseInt(data.getSchemeSpecificPart());
        }
       
        updateWidget(context);
    }
}
