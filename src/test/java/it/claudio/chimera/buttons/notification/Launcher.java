/*
 * Resolves the app's launcher activity, starts it under Robolectric and prints what appears. That
 * is the preference tree, the options menu, any alert dialog that is showing and, when one is
 * posted, the notification with each button's action label. It asserts nothing; a failure shows
 * only as an exception, such as a missing launcher entry or an unmatched action.
 */
package it.claudio.chimera.buttons.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: starts the MAIN/LAUNCHER activity and prints
 * what a person would see. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The app's own entry is the one under the app's label; LockActivity has one of its own.
        ResolveInfo launcher = null;
        // The last entry whose label matches wins; if none matches, launcher stays null and the
        // next line throws.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.labelRes == app.getApplicationInfo().labelRes) {
                launcher = info;
            }
        }
        // The intent is given the resolved class so the activity receives it as an explicit
        // launch.
        main.setClassName(app, launcher.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // Lets work posted during setup, such as a dialog or the notification, run before anything
        // is printed.
        Host.idle();

        System.out.println("== " + activity.getTitle());
        // Assumes the launcher activity is a PreferenceActivity; anything else throws
        // ClassCastException.
        print(((PreferenceActivity) activity).getPreferenceScreen(), "");

        // The menu is filled directly into a RoboMenu rather than through a window.
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.println("-- menu");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }

        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("-- dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            System.out.println("  " + shadowOf((AlertDialog) dialog).getMessage());
        }

        final Notification notification = Host.notification();
        if (notification != null) {
            System.out.println("-- notification: " + notification.tickerText);
            final View panel = Host.panel();
            final String[] labels = app.getResources().getStringArray(R.array.p_actions_entries);
            // The values are joined into one string, and indexOf of a tapped action serves as the
            // label index. This matches the entry's position only while every value is one
            // character long; an action not in the list gives -1 and throws.
            final String values = String.join("", app.getResources().getStringArray(
                    R.array.p_actions_values));
            for (int i = 0; i < Host.FG.length; i++) {
                System.out.println("  button " + (i + 1) + ": "
                        + labels[values.indexOf(Host.tap(panel, Host.FG[i]).getAction())]);
            }
        }
    }

    private static void print(Preference preference, String indent) {
        // Falls back to the key in brackets when a preference has no title, and appends the
        // summary only when there is one.
        System.out.println(indent + (preference.getTitle() != null ? preference.getTitle()
                : "[" + preference.getKey() + "]")
                + (preference.getSummary() != null ? ": " + preference.getSummary() : ""));
        if (preference instanceof PreferenceGroup) {
            final PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                // Children print two spaces deeper per nesting level.
                print(group.getPreference(i), indent + "  ");
            }
        }
    }
}
