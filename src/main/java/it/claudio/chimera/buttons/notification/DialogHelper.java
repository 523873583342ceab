/*
 * Shows a one-time agreement dialog and a licenses dialog. Acceptance is stored as a boolean under
 * a caller-supplied key in the default shared preferences. showAgreement and
 * showAgreementWithCallback resolve the callback and the strings, then pass them to
 * createAgreementDialog. That method shows the dialog, or skips it when the key is already true.
 * Accepting writes the key and reports true; declining or cancelling reports false and writes
 * nothing, so the dialog appears again on the next call.
 */
package it.claudio.chimera.buttons.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Dialogs help methods
 */
class DialogHelper {
	/**
	 * Receives the result of the agreement dialog
	 */
	interface ResultCallback {
		/**
		 * Called when the result is ready
		 * @param result The result
		 */
		void onResult(boolean result);
	}

	/**
	 * Writes the flag before notifying, so a callback that reads the preference already sees it
	 * set; apply() updates the in-memory value at once and persists later.
	 */
	static void acceptAgreement(Activity act, ResultCallback callback, String key) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(act);
		pref.edit().putBoolean(key, true).apply();

		if (callback != null) {
			callback.onResult(true);
		}
	}

	/**
	 * Leaves the stored flag untouched, so a declined agreement is asked again next time.
	 */
	private static void declineAgreement(ResultCallback callback) {
		if (callback != null) {
			callback.onResult(false);
		}
	}

	/**
	 * Show agreement dialog
	 * @return The new dialog or null when the agreement was already accepted
	 */
	static AlertDialog showAgreement(Activity act, String key, int titleId, int messageId) {
		// An activity that implements ResultCallback receives the result itself; any other
		// activity gets no callback.
		return showAgreementWithCallback(act, (act instanceof ResultCallback)
		        ? (ResultCallback) act : null, key, titleId, messageId);
	}

	static AlertDialog showAgreementWithCallback(Activity act, ResultCallback callback,
	                                                     String key, int titleId, int messageId) {
		final String name = act.getString(R.string.app_name);
		// The message resource is formatted with the app name as its one argument.
		return createAgreementDialog(act, callback, key, act.getString(titleId),
		                act.getString(messageId, name));
	}

	static AlertDialog createAgreementDialog(final Activity act, final ResultCallback callback,
	                                                 final String key, String title, String msg) {
		AlertDialog dialog;
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(act);
		// When already accepted there is no dialog: the callback fires synchronously with true and
		// null is returned.
		if (!pref.getBoolean(key, false)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(title);
			final SpannableString spanned = new SpannableString(msg);
			Linkify.addLinks(spanned, Linkify.WEB_URLS);
			builder.setMessage(spanned);
			builder.setCancelable(true);
			builder.setIcon(R.mipmap.ic_launcher);

			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					acceptAgreement(act, callback, key);
				}
			});

			builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					declineAgreement(callback);
				}
			});

			// A back press or a touch outside the dialog counts as a decline.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					declineAgreement(callback);
				}
			});

			dialog = builder.create();
			dialog.show();

			// Make the links clickable
			final TextView text = dialog.findViewById(android.R.id.message);
			// The message TextView exists only once show() has built the dialog, so this lookup
			// must stay after show(); without it the linkified URLs would not respond to taps.
			text.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else {
			acceptAgreement(act, callback, key);
			dialog = null;
		}

		return dialog;
	}

	static void showLicenses(final Activity act, String title) {
		final WebView web = new WebView(act);
		web.loadUrl("file:///android_asset/licenses.html");

		final AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setView(web);
		builder.setCancelable(true);
		builder.setIcon(R.mipmap.ic_launcher);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}
}
