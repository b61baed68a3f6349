/*
 * Receives Google Cloud Messaging callbacks. Each pushed message becomes a status-bar notification
 * built from its extras. Each new registration id is queued on ConnectionService for upload,
 * together with the app id from Utility. Tapping a notification opens its url when the message has
 * a non-blank one; otherwise the tap fires a broadcast with action NOTIFY. Errors are only written
 * to the log, and unregistration does nothing.
 */
package com.bellero.maker.cn.demo2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.UpdateGCMIDEvent;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

/**
 * Intent Service for GCM when recive a message can execute
 * 
 */

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
	}

	@Override
	protected void onError(Context context, String error) {
		// Only logged through CallLog, which trims the text first; no retry or user message
		// follows.
		CallLog("GCMIntentService-onError=" + error.toString());
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Every received message goes straight to a notification, whatever extras it carries.
		generateNotification(context, intent);
	}

	/**
	 * GCM can auto create a message in phone
	 * 
	 * @param context
	 * @param intent
	 */
	@SuppressWarnings("deprecation")
	static private void generateNotification(Context context, Intent intent) {
		BelleRoLog.e("Get Message");
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent();
		String mpid = intent.getStringExtra("mpid");
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		// call notify Manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// set intent
		PendingIntent contentIntent;

		// A url holding only spaces counts as absent and falls to the NOTIFY broadcast; a
		// non-blank one is trimmed before parsing, so surrounding spaces never reach Uri.parse.
		if (url != null && !url.trim().equals("")) {
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url
					.trim()));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

		} else {
			notificationIntent.setAction("NOTIFY");
			contentIntent = PendingIntent.getBroadcast(context, 0,
					notificationIntent, 0);
		}

		// set latest information
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// mpid doubles as the notification id, so it must be a decimal integer string; a later
		// message with the same mpid replaces the earlier notification instead of adding a second
		// one.
		notificationManager.notify(Integer.valueOf(mpid), notification);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		BelleRoLog.e("Bellero onRegistered" + regId);
		// An empty id means there is no registration, so nothing is sent to the server.
		if (!regId.equals("")) {
			UpdateGCMIDEvent mEvent = new UpdateGCMIDEvent(this,
					Utility.getAID(), regId);
			ConnectionService.getInstance().addAction(mEvent);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	private static void CallLog(String msg) {

		Log.i("info", msg.trim());

	}
}
