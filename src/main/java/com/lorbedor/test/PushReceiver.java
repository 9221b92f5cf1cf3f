/*
 * Acts only on the opened-notification broadcast, and passes its extras string, possibly null,
 * unchanged to whichever target the check below picks.
 */
package com.lorbedor.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.lorbedor.test.event.PushClickEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Opened push notifications: to the live MainActivity as PushClickEvent, else through the splash
 * with the extra pushData.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // A subscriber exists only while some object is registered for PushClickEvent; otherwise
        // the app is started through the splash.
        if (EventBus.getDefault().hasSubscriberForEvent(PushClickEvent.class)) {
            EventBus.getDefault().post(new PushClickEvent(extras));
        } else {
            Intent splash = new Intent(context, SplashActivity.class);
            splash.putExtra("pushData", extras);
            // The receiver's context is not an activity, so starting one needs a new task.
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splash);
        }
    }
}
