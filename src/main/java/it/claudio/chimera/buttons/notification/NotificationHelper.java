/*
 * Builds and posts a persistent five-button notification and holds static helpers for button
 * actions and app utilities. showNotification reads keys a1–a5 (action string), c1–c5 (icon tint)
 * and b1–b5 (background tint) from the default shared preferences. It draws the tinted bitmaps
 * through tintBitmap into a RemoteViews layout and wires each button to a PendingIntent that
 * starts the NIS service with the button's action string. Other methods go home, change
 * orientation, show volume, toggle mute, lock via device admin, open store pages, send feedback or
 * pick colors. lockScreen and removeDeviceAdmin share one admin component.
 */
package it.claudio.chimera.buttons.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.Date;

/**
 * Helpers for the status bar notification and the actions of its buttons
 */
class NotificationHelper {
	/**
	 * Foreground icon drawables, indexed by the position computed for each button in
	 * showNotification; the length also bounds the key search in findActionPreference.
	 */
	private static final int screenIcons[] = {R.drawable.ic_home, R.drawable.ic_landscape,
											  R.drawable.ic_portrait, R.drawable.ic_screen_lock,
											  R.drawable.ic_volume, R.drawable.ic_mute};

	/**
	 * Request code and action together identify the PendingIntent, so the icon and background
	 * views of one button, built with the same pair, share one; FLAG_UPDATE_CURRENT reuses it on
	 * rebuilds instead of creating another.
	 */
	private static PendingIntent buildActionIntent(Context ctx, int code, String action) {
		Intent intent = new Intent(ctx, NIS.class).setAction(action);

		// The PendingIntent starts the service with the given action
		return PendingIntent.getService(ctx, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static Notification showNotification(Context ctx) {
		final String[] values = ctx.getResources().getStringArray(
		        R.array.p_actions_values);

		// Get concatenated values
		String vals = "";
		// Joins every action value into one string so each stored action can be located with a
		// single indexOf.
		for (String val : values) {
			vals += val;
		}

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Unset colors default to Color.TRANSPARENT; tintBitmap discards alpha, so this default
		// multiplies every channel by zero and draws opaque pixels black.
		final int color1 = pref.getInt("c1", Color.TRANSPARENT);
		final int background1 = pref.getInt("b1", Color.TRANSPARENT);
		final String def1 = ctx.getString(R.string.av_home);
		final String btn1 = pref.getString("a1", def1);
		// indexOf gives the character offset of the stored action in the joined values, or -1 when
		// absent; Math.max turns -1 into 0, so an unknown action gets the first icon and request
		// code 0.
		final int icon1 = Math.max(vals.indexOf(btn1), 0);

		final int color2 = pref.getInt("c2", Color.TRANSPARENT);
		final int background2 = pref.getInt("b2", Color.TRANSPARENT);
		final String def2 = ctx.getString(R.string.av_landscape);
		final String btn2 = pref.getString("a2", def2);
		final int icon2 = Math.max(vals.indexOf(btn2), 0);

		final int color3 = pref.getInt("c3", Color.TRANSPARENT);
		final int background3 = pref.getInt("b3", Color.TRANSPARENT);
		final String def3 = ctx.getString(R.string.av_portrait);
		final String btn3 = pref.getString("a3", def3);
		final int icon3 = Math.max(vals.indexOf(btn3), 0);

		final int color4 = pref.getInt("c4", Color.TRANSPARENT);
		final int background4 = pref.getInt("b4", Color.TRANSPARENT);
		final String def4 = ctx.getString(R.string.av_lock);
		final String btn4 = pref.getString("a4", def4);
		final int icon4 = Math.max(vals.indexOf(btn4), 0);

		final int color5 = pref.getInt("c5", Color.TRANSPARENT);
		final int background5 = pref.getInt("b5", Color.TRANSPARENT);
		final String def5 = ctx.getString(R.string.av_volume);
		final String btn5 = pref.getString("a5", def5);
		final int icon5 = Math.max(vals.indexOf(btn5), 0);

		final RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
		        R.layout.notification);

		contentView.setImageViewBitmap(R.id.fg1, tintBitmap(ctx,
		        screenIcons[icon1], color1, 255));
		contentView.setImageViewBitmap(R.id.fg2, tintBitmap(ctx,
		        screenIcons[icon2], color2, 255));
		contentView.setImageViewBitmap(R.id.fg3, tintBitmap(ctx,
		        screenIcons[icon3], color3, 255));
		contentView.setImageViewBitmap(R.id.fg4, tintBitmap(ctx,
		        screenIcons[icon4], color4, 255));
		contentView.setImageViewBitmap(R.id.fg5, tintBitmap(ctx,
		        screenIcons[icon5], color5, 255));

		// Each background is the same blank drawable, tinted with that button's background color.
		contentView.setImageViewBitmap(R.id.bg1, tintBitmap(ctx, R.drawable.blank, background1,
		        255));
		contentView.setImageViewBitmap(R.id.bg2, tintBitmap(ctx, R.drawable.blank, background2,
		        255));
		contentView.setImageViewBitmap(R.id.bg3, tintBitmap(ctx, R.drawable.blank, background3,
		        255));
		contentView.setImageViewBitmap(R.id.bg4, tintBitmap(ctx, R.drawable.blank, background4,
		        255));
		contentView.setImageViewBitmap(R.id.bg5, tintBitmap(ctx, R.drawable.blank, background5,
		        255));

		// The icon and its background view get the same PendingIntent, so a tap on either part of
		// a button triggers its action.
		contentView.setOnClickPendingIntent(R.id.fg1, buildActionIntent(ctx, icon1, btn1));
		contentView.setOnClickPendingIntent(R.id.bg1, buildActionIntent(ctx, icon1, btn1));
		contentView.setOnClickPendingIntent(R.id.fg2, buildActionIntent(ctx, icon2, btn2));
		contentView.setOnClickPendingIntent(R.id.bg2, buildActionIntent(ctx, icon2, btn2));
		contentView.setOnClickPendingIntent(R.id.fg3, buildActionIntent(ctx, icon3, btn3));
		contentView.setOnClickPendingIntent(R.id.bg3, buildActionIntent(ctx, icon3, btn3));
		contentView.setOnClickPendingIntent(R.id.fg4, buildActionIntent(ctx, icon4, btn4));
		contentView.setOnClickPendingIntent(R.id.bg4, buildActionIntent(ctx, icon4, btn4));
		contentView.setOnClickPendingIntent(R.id.fg5, buildActionIntent(ctx, icon5, btn5));
		contentView.setOnClickPendingIntent(R.id.bg5, buildActionIntent(ctx, icon5, btn5));

		// Set the info for the views that show in the notification panel.
		final String msg = ctx.getString(R.string.volume);
		// The timestamp is 60 * 60 * 1000 = 3,600,000 ms, one hour, ahead of now.
		final long when = System.currentTimeMillis() + 60 * 60 * 1000; // 1h
		final Notification notification = new Notification(R.drawable.ic_notifications,
		        msg,
		        when);
		notification.contentView = contentView;
		// Request code 0 with a single-space action gives the notification body its own
		// PendingIntent, distinct from every button's because the action differs.
		notification.contentIntent = buildActionIntent(ctx, 0, " "); // fake intent
		// Ongoing and no-clear keep the notification from being dismissed by the user;
		// only-alert-once stops reposts from alerting again.
		notification.flags = (Notification.FLAG_ONGOING_EVENT |
		        Notification.FLAG_ONLY_ALERT_ONCE |
		        Notification.FLAG_NO_CLEAR);

		// Lowest notification priority (only above API 16)
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			// Lower = more to the bottom
			notification.priority = Notification.PRIORITY_MIN;
		}

		// Show the notification on the lock screen (only above API 21)
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			notification.visibility = Notification.VISIBILITY_PUBLIC;
		}

		// Get a NotificationManager and notify using the local Context.
		final NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each call replace the previous notification instead of adding
		// another.
		mNM.notify(1, notification);

		return notification;
	}

	/**
	 * Multiplies each RGB channel of the decoded resource by the color's matching channel divided
	 * by 255, keeping the source's own per-pixel alpha. For example, 0xFF00FF00 turns a white
	 * pixel pure green and a red pixel black. The result is a new ARGB_8888 bitmap of the source's
	 * size.
	 */
	static Bitmap tintBitmap(Context ctx, int iconRes, int color, int alpha) {
		final Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), iconRes);
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		final Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(mutableBitmap);
		final Paint paint = new Paint();
		// Color.rgb forces alpha to 255, so any transparency in the chosen color is ignored; the
		// add color 0 adds nothing to the product.
		final int multiplyColor = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
		paint.setColorFilter(new LightingColorFilter(multiplyColor, 0));
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);

		return mutableBitmap;
	}

	/**
	 * Chooses the stream currently in use: voice call during a call, ring while ringing, music for
	 * normal and any other mode, so volume actions affect what the user hears.
	 */
	private static int getStreamType(AudioManager am) {
		int stream;
		switch (am.getMode()) {
			case AudioManager.MODE_IN_CALL:
				stream = AudioManager.STREAM_VOICE_CALL;
				break;
			case AudioManager.MODE_RINGTONE:
				stream = AudioManager.STREAM_RING;
				break;
			case AudioManager.MODE_NORMAL:
			default:
				stream = AudioManager.STREAM_MUSIC;
				break;
		} // switch

		return stream;
	}

	static void goHome(Context ctx) {
		// Closes the notification panel and system dialogs first, so they do not cover the home
		// screen.
		ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed because ctx may not be an Activity, and starting an activity from such a context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	static void setPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	static void setLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	static void showVolumePanel(Context ctx) {
		final AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// ADJUST_SAME leaves the level unchanged and only shows the volume UI.
		am.adjustStreamVolume(getStreamType(am), AudioManager.ADJUST_SAME,
		        AudioManager.FLAG_SHOW_UI);
	}

	static void toggleMute(Context ctx) {
		final AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// Flags 0 toggle mute without showing any UI.
		am.adjustStreamVolume(getStreamType(am), AudioManager.ADJUST_TOGGLE_MUTE, 0);
	}

	/**
	 * Returns true when the screen was locked. Returns false when the device-admin activation
	 * screen was opened instead, in which case nothing is locked on this call.
	 */
	static boolean lockScreen(Context ctx, int code) {
		final boolean ret;
		final DevicePolicyManager manager = (DevicePolicyManager) ctx.getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		final ComponentName admin = new ComponentName(ctx, MyAdminReceiver.class);

		if (manager.isAdminActive(admin)) {
			// On API 15 the keyguard is disabled around the lock call
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				final KeyguardManager keyguard = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
				final KeyguardManager.KeyguardLock lock = keyguard.newKeyguardLock(ctx.getPackageName());
				lock.disableKeyguard();
				manager.lockNow();
				lock.reenableKeyguard();
			}
			else {
				manager.lockNow();
			}
			ret = true;
		}
		else {
			final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			// Only an Activity can receive a result, so code is used as the request code there and
			// the caller gets the answer in onActivityResult; other contexts start the prompt
			// without a result.
			if (ctx instanceof Activity) {
				((Activity) ctx).startActivityForResult(intent, code);
			}
			else {
				ctx.startActivity(intent);
			}
			ret = false;
		}

		return ret;
	}

	interface ColorListener {
		void onColorSelected(int color, int id);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//MARK: UTILS
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static String getMarketSearchUrl() {
		final String pub = "Example Developer";
		return "market://search?q=pub:\"" + pub + "\"";
	}

	private static String getDeveloperPageUrl() {
		final String pub = "Example+Developer";
		return "https://play.google.com/store/apps/developer?id=" + pub;
	}

	/**
	 * A null package name means this app's own package; the web variant below follows the same
	 * rule.
	 */
	private static String getMarketDetailsUrl(Context ctx, String pkg) {
		if (pkg == null) {
			pkg = ctx.getPackageName();
		}

		return "market://details?id=" + pkg;
	}

	private static String getWebDetailsUrl(Context ctx, String pkg) {
		if (pkg == null) {
			pkg = ctx.getPackageName();
		}

		return "https://play.google.com/store/apps/details?id=" + pkg;
	}

	/**
	 * Gets the app Developer page. If there is Play Market installed it opens
	 * the Play Market, otherwise it opens the browser.
	 * @param ctx - context
	 */
	static void openDeveloperPage(Context ctx) {
		final String dev_url = getMarketSearchUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dev_url));
		// NO_HISTORY keeps the opened store or browser activity out of the back stack once the
		// user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// Check Play Market presence
		final boolean on_market = ctx.getPackageManager().resolveActivity(intent,
		        PackageManager.MATCH_DEFAULT_ONLY) != null;

		// resolveActivity returns null when no installed app handles the market: scheme, so the
		// https page is opened instead.
		if (!on_market) {
			final String url = getDeveloperPageUrl();
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Gets the app page. If there is Play Market installed it opens the
	 * Play Market, otherwise it opens the browser.
	 * @param ctx - context
	 * @param pkg - package name
	 */
	static void openAppPage(Context ctx, String pkg) {
		// Same market-first, web-fallback flow as openDeveloperPage, for pkg's details page.
		final String url = getMarketDetailsUrl(ctx, pkg);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// Check Play Market presence
		final boolean on_market = ctx.getPackageManager().resolveActivity(intent,
		        PackageManager.MATCH_DEFAULT_ONLY) != null;

		if (!on_market) {
			final String url_web = getWebDetailsUrl(ctx, pkg);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}

		ctx.startActivity(intent);
	}

	/**
	 * Builds one "label : value" line per property, each ending in a newline, with the build time
	 * in the default locale format. A failed package lookup is logged and only drops the two
	 * version lines.
	 */
	private static String buildDeviceInfo(Context ctx) {
		String info = "";
		info += "Manufacturer : " + Build.MANUFACTURER + "\n";
		info += "Brand : " + Build.BRAND + "\n";
		info += "Device : " + Build.DEVICE + "\n";
		info += "Model : " + Build.MODEL + "\n";
		info += "SDK : " + Build.VERSION.SDK_INT + "\n";
		info += "Release : " + Build.VERSION.RELEASE + "\n";
		final Date date = new Date();
		date.setTime(Build.TIME);
		info += "Build Time : " + DateFormat.getDateTimeInstance().format(date) + "\n";

		try {
			final PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			info += "Version Name : " + pinfo.versionName + "\n";
			info += "Version Code : " + pinfo.versionCode + "\n";
		}
		catch (Exception e) {
			Log.e("AppUtils", "getPackageInfo error", e);
		}

		return info;
	}

	static void sendFeedbackEmail(Context ctx) {
		// SENDTO with a mailto URI limits the chooser to apps that handle email.
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
		        "developer@example.com", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name)
		        + " (" + ctx.getPackageName() + ")");

		// The body resource is formatted with the device info text as its argument.
		final String text = ctx.getString(R.string.email_body, buildDeviceInfo(ctx));
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		ctx.startActivity(Intent.createChooser(emailIntent, ctx.getString(R.string.send_email)));
	}

	/**
	 * Shows a color picker dialog and passes the chosen color with the given id to the listener
	 */
	static void showColorPicker(Context ctx, int titleId, int color, final ColorListener listener,
									   final int id) {
		final com.rarepebble.colorpicker.ColorPickerView cpk = new com.rarepebble.colorpicker.ColorPickerView(ctx);
		cpk.setColor(color);
		cpk.showAlpha(false);

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle(titleId);
		alertDialog.setView(cpk);

		alertDialog.setCancelable(true);
		alertDialog.setIcon(R.mipmap.ic_launcher);

		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the color before dismissing, then passes it with the caller's id so one
				// listener can tell which setting it is for; listener is called without a null
				// check, so it must not be null.
				final int color = cpk.getColor();
				dialog.dismiss();
				listener.onColorSelected(color, id);
			}
		});

		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		final AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Deactivates the admin component that lockScreen checks, so the next lockScreen call opens
	 * the activation prompt again.
	 */
	static void removeDeviceAdmin(Context ctx) {
		final DevicePolicyManager manager = (DevicePolicyManager) ctx.getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		final ComponentName admin = new ComponentName(ctx, MyAdminReceiver.class);
		manager.removeActiveAdmin(admin);
	}

	/**
	 * Tries keys "a1", "a2" and upward, to one past the icon count, skipping keys with no
	 * preference. Returns the first preference whose value equals action, or null. action must be
	 * non-null, and each found preference must be a ListPreference or the cast throws.
	 */
	static Preference findActionPreference(PreferenceActivity ctx, String action) {
		Preference pref;

		int i = 0;
		while (i <= screenIcons.length) {
			final String id = "a" + (i + 1);
			pref = ctx.findPreference(id); // Get the preference
			if (pref != null) {
				final String value = ((ListPreference) pref).getValue();
				if (action.equals(value)) {
					return pref;
				}
			}
			i++;
		}

		return null;
	}

	static void logException(Throwable exc) {
		// Reports the throwable to the crash-reporting library without rethrowing it.
		com.crashlytics.android.Crashlytics.logException(exc);
	}
}
