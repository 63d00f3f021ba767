package com.zalbenor.mangamania.mangareader.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts one ongoing download notification under a fixed id, so every notify replaces the same
 * entry.
 */
public class NotificationHelper {

    private int NOTIFICATION_ID = 1;
    private Context mContext;

    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private PendingIntent mContentIntent;

    private CharSequence mContentTitle;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    /**
     * Put the notification into the status bar
     */
    @SuppressWarnings("deprecation")
    public void createNotification() {
        //get the notification manager
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //create the notification
        int icon = android.R.drawable.stat_sys_download;
        CharSequence tickerText = "Downloading";
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);

        //Define the notification's message and PendingIntent
        mContentTitle = "Downloading Book";

        Intent notificationIntent = new Intent();
        // Wraps an empty intent with request code 0 and no flags.
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        // This assignment replaces any other flags. The ongoing flag keeps the user from
        // dismissing the entry.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // Posted through progressUpdate, which attaches the title, a 0% message and the intent.
        progressUpdate(0);
    }


    /**
     * Must follow createNotification, because the manager and the notification are only set there.
     * It re-posts the notification under the same id with its title, message and intent.
     */
    @SuppressWarnings("deprecation")
    public void progressUpdate(int percentageComplete) {
        //build the new status message
        String statusMessage = percentageComplete + "% complete";

        //update the notification message
        mNotification = new Notification.Builder(mContext).setSmallIcon(mNotification.icon)
                .setTicker(mNotification.tickerText).setOngoing(true).setContentTitle(mContentTitle)
                .setContentText(statusMessage).setContentIntent(mContentIntent).build();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

}
