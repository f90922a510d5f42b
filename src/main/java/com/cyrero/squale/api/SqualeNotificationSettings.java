/*
 * Holds the settings for the service's status-bar notification: an id, title, text, three small
 * icons, an update flag and a tap intent. It converts them to and from a Bundle so they can travel
 * in an Intent's extras, and it posts or cancels the notification. Every posting path starts from
 * notificationBuilder with the default icon; the register and unregister variants then swap in
 * their own icon and post under the same id. Each post therefore replaces whatever notification
 * already carries that id. getBundle and extractBundle use the same keys, so a round trip restores
 * every field.
 */
package com.cyrero.squale.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

/**
 * notification Squale service manage
 */
public class SqualeNotificationSettings {

	private final String TAG = SqualeNotificationSettings.class.getSimpleName();

	/**
	 * Defaults to 1 and is the key for both notify and cancel.
	 */
	private int id = 1;

	private String title = "";
	private String text = "";

	/**
	 * Small-icon resource ids, left at 0 until they are set.
	 */
	private int iconRegistered = 0;
	private int iconUnRegistered = 0;
	private int iconDefault = 0;

	/**
	 * Stored and carried in the bundle, but not read by any method of this class.
	 */
	private boolean updateNotification = false;

	private PendingIntent pendingIntent = null;

	public int getNotificationId() {
		return id;
	}

	public void setNotificationId(int notificationId) {
		this.id = notificationId;
	}

	public String getNotificationTitle() {
		return this.title;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.title = notificationTitle;
	}

	public String getNotificationText() {
		return this.text;
	}

	public void setNotificationText(String notificationText) {
		this.text = notificationText;
	}

	public int getNotificationIconRegistered() {
		return this.iconRegistered;
	}

	public void setNotificationIconRegistered(int notificationIconRegistered) {
		this.iconRegistered = notificationIconRegistered;
	}

	public int getNotificationIconUnRegistered() {
		return this.iconUnRegistered;
	}

	public void setNotificationIconUnRegistered(int notificationIconUnRegistered) {
		this.iconUnRegistered = notificationIconUnRegistered;
	}

	public int getNotificationIconDefault() {
		return this.iconDefault;
	}

	public void setNotificationIconDefault(int notificationIconDefault) {
		this.iconDefault = notificationIconDefault;
	}

	public boolean isUpdateNotification() {
		return this.updateNotification;
	}

	public void setUpdateNotification(boolean updateNotification) {
		this.updateNotification = updateNotification;
	}

	public PendingIntent getPendingIntent() {
		return this.pendingIntent;
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}


	/**
	 * Convert to bundle
	 * @return Bundle
	 */
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putString("title", title);
		bundle.putString("text", text);
		bundle.putInt("iconRegistered", iconRegistered);
		bundle.putInt("iconUnRegistered", iconUnRegistered);
		bundle.putInt("iconDefault", iconDefault);
		bundle.putBoolean("updateNotification", updateNotification);
		// PendingIntent is Parcelable, so it is written with putParcelable under "intent" and read
		// back with getParcelable.
		bundle.putParcelable("intent", pendingIntent);
		return bundle;
	}

	/**
	 * Extract Bundle
	 * @param bundle - Bundle
	 */
	public void extractBundle(Bundle bundle) {
		// A null bundle leaves every field unchanged. A key missing from a non-null bundle resets
		// its field to 0 for the ints, false for the flag, and null for title, text and intent.
		if (bundle != null) {
			this.id = bundle.getInt("id");
			this.title = bundle.getString("title");
			this.text = bundle.getString("text");
			this.iconRegistered = bundle.getInt("iconRegistered");
			this.iconUnRegistered = bundle.getInt("iconUnRegistered");
			this.iconDefault = bundle.getInt("iconDefault");
			this.updateNotification = bundle.getBoolean("updateNotification");
			this.pendingIntent = bundle.getParcelable("intent");
		}
	}

	public Notification.Builder notificationBuilder(Context context) {
		Notification.Builder builder = new Notification.Builder(context);

		// The default icon is set first; the timestamp is the moment the builder is made.
		builder.setContentTitle(this.title)
		.setContentText(this.text)
		.setSmallIcon(this.iconDefault)
		.setWhen(System.currentTimeMillis());

		// A content intent is attached only when one was supplied.
		if (pendingIntent != null) {
			builder.setContentIntent(pendingIntent);
		}
		return builder;
	}

	public Notification buildNotification(Context context) {
		Notification.Builder builder = notificationBuilder(context);
		return builder.build();
	}

	private Notification buildRegisterNotification(Context context) {
		Notification.Builder builder = notificationBuilder(context);
		// The last setSmallIcon call wins, so this replaces the default icon set in
		// notificationBuilder.
		builder.setSmallIcon(this.iconRegistered);
		return builder.build();
	}

	private Notification buildUnregisterNotification(Context context) {
		Notification.Builder builder = notificationBuilder(context);
		builder.setSmallIcon(this.iconUnRegistered);
		return builder.build();
	}

	public void registerNotification(Context context) {
		Notification notif = buildRegisterNotification(context);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under an id that is already shown replaces that notification instead of adding a
		// second one.
		mNotificationManager.notify(id, notif);
	}

	public void unregisterNotification(Context context) {
		Notification notif = buildUnregisterNotification(context);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notif);
	}

	public void clearNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted under the current id.
		mNotificationManager.cancel(id);
	}
}
