/*
 * Drives the settings screen through Robolectric: the agreement dialog that guards the first
 * launch, the button preferences and their summaries, the colour pickers and each options menu
 * item. The checks cover stored preferences, the reposted notification, started intents, toasts
 * and logs. Tests that need the screen past the agreement go through start, which stores "ea" as
 * true first; launch alone leaves the dialog up. Ad calls are checked through messages logged
 * under the AdView tag, in the order they were made.
 */
package it.claudio.chimera.buttons.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.rarepebble.colorpicker.ColorPickerView;

import it.claudio.chimera.preference.ad.AdPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen: its start, the agreement, the preferences and the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    private final ComponentName admin = new ComponentName(Host.app(), MyAdminReceiver.class);
    private final DevicePolicyManager dpm = Host.app().getSystemService(DevicePolicyManager.class);

    private static ActivityController<SettingsActivity> launch() {
        // setup runs the activity through create, start and resume; idling afterwards lets the
        // dialog or notification posted meanwhile appear.
        final ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        Host.idle();
        return controller;
    }

    /** Starts the screen with the agreement already accepted. */
    private static SettingsActivity start() {
        Host.put("ea", true);
        return launch().get();
    }

    private static CharSequence summary(SettingsActivity activity, String key) {
        // Throws NullPointerException when no preference has that key.
        return activity.findPreference(key).getSummary();
    }

    private static void click(SettingsActivity activity, String key) {
        final ListView list = activity.getListView();
        final ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity with the preference object, so the row found is that very
            // preference; a key not in the list clicks nothing.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                // No row view is passed, and the position doubles as the row id.
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Picks the colour in the dialog on screen and presses the button. */
    private static void pick(int color, int button) {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPickerView) shadowOf(dialog).getView()).setColor(color);
        dialog.getButton(button).performClick();
        // Idles so the stored value and the reposted notification are in place before the caller
        // checks.
        Host.idle();
    }

    private static List<String> adLog() {
        final List<String> log = new ArrayList<>();
        // Messages keep the order of the calls, so index 0 is the first ad call and the last index
        // is the latest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
            log.add(item.msg);
        }
        return log;
    }

    @Test
    public void startShowsTheButtonsAndLoadsTheAds() {
        final ActivityController<SettingsActivity> controller = launch();
        final SettingsActivity activity = controller.get();

        final String[] actions = {"Home", "Portrait", "Landscape", "Lock screen", "Volume"};
        for (int n = 1; n <= 5; n++) {
            assertEquals(actions[n - 1], summary(activity, "a" + n));
            // The default colour resource is found by name, c1 to c5, and must equal what the
            // screen stored.
            final int icon = activity.getResources().getColor(
                    activity.getResources().getIdentifier("c" + n, "color", activity.getPackageName()));
            assertEquals(icon, prefs.getInt("c" + n, 0));
            // The summary is the colour in eight upper-case hex digits, so 0xFFFF0000 reads
            // #FFFF0000.
            assertEquals(String.format("#%08X", icon), summary(activity, "c" + n));
        }
        // The first row of the list holds the ad preference, and its first child is the AdView.
        final AdView preferenceAd = (AdView) ((ViewGroup) activity.getListView().getChildAt(0))
                .getChildAt(0);
        assertEquals("ca-app-pub-0000000000000000/0000000000", preferenceAd.getAdUnitId());
        assertTrue(adLog().contains("loadAd ca-app-pub-0000000000000000/0000000000"));
        // The first ad call logged is a load with no ad unit id; the load with the preference's id
        // comes later.
        assertEquals("loadAd null", adLog().get(0));

        // Each lifecycle step of the activity must reach the ad, seen as the latest log message.
        controller.pause();
        assertEquals("pause", adLog().get(adLog().size() - 1));
        controller.resume();
        assertEquals("resume", adLog().get(adLog().size() - 1));
        controller.pause().stop().destroy();
        assertEquals("destroy", adLog().get(adLog().size() - 1));

        // Declared without an ad unit id, the ad preference still inflates and shows its AdView.
        final AdPreference noUnitId = new AdPreference(activity, Robolectric.buildAttributeSet().build());
        final ViewGroup noUnitIdView = (ViewGroup) noUnitId.getView(null, activity.getListView());
        assertNull(((AdView) noUnitIdView.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void acceptingTheAgreementStoresItAndPostsTheNotification() {
        launch();
        // launch alone leaves "ea" unset, so the agreement dialog is the latest one.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The agreement text names the app.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(Host.app().getString(R.string.app_name)));
        // Clears any notification first, so the one found after accepting comes from the accept.
        Host.notificationManager().cancelAll();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("ea", false));
        assertNotNull(Host.notification());
        // A second launch after accepting must neither finish nor show another dialog, so the
        // shown count stays the same.
        final int shown = ShadowDialog.getShownDialogs().size();
        assertFalse(launch().get().isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void decliningOrBackClosesTheScreenAndAsksAgain() {
        final SettingsActivity first = launch().get();
        // Declining finishes the screen and stores nothing, so the next launch shows the dialog
        // again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(first.isFinishing());
        assertFalse(prefs.getBoolean("ea", false));

        final SettingsActivity second = launch().get();
        final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // Back on the dialog counts as declining.
        again.onBackPressed();
        Host.idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void choosingAnActionThatAnotherButtonHasSwapsTheTwo() {
        final SettingsActivity activity = start();

        // Opens button 1's action list; choosing an action another button holds must hand button
        // 1's old action to that button.
        click(activity, "a1");
        Host.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Portrait, button 2's
        Host.idle();

        assertEquals("Portrait", summary(activity, "a1"));
        assertEquals("Home", summary(activity, "a2"));
        assertEquals(activity.getString(R.string.av_portrait), prefs.getString("a1", null));
        assertEquals(activity.getString(R.string.av_home), prefs.getString("a2", null));
        // No boot here: the screen itself reposts the notification, so the panel already shows the
        // swap.
        final View panel = Host.panel();
        assertEquals(activity.getString(R.string.av_portrait), Host.tap(panel, R.id.fg1).getAction());
        assertEquals(activity.getString(R.string.av_home), Host.tap(panel, R.id.fg2).getAction());
    }

    @Test
    public void colourPreferenceStoresTheColourAndTintsTheButton() {
        final SettingsActivity activity = start();

        click(activity, "b3");
        // b3 is button 3's background colour, which tints bg3 in the panel.
        pick(0xFF00FF00, DialogInterface.BUTTON_POSITIVE);

        assertEquals(0xFF00FF00, prefs.getInt("b3", 0));
        // Host.panel reads the notification the pick reposted, so no boot is needed.
        assertEquals(0xFF00FF00, Host.color(Host.panel(), R.id.bg3));
    }

    @Test
    public void menuColoursSetEveryButtonOnOkAndNothingOnCancel() {
        final SettingsActivity activity = start();

        // The menu colour sets c1 to c5 and the menu background colour sets b1 to b5, each in one
        // step.
        shadowOf(activity).clickMenuItem(R.id.action_color);
        pick(0xFF102030, DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).clickMenuItem(R.id.action_bgcolor);
        pick(0xFF405060, DialogInterface.BUTTON_POSITIVE);
        // With the notification cleared, a cancelled picker must neither repost it nor change b1
        // to b5.
        Host.notificationManager().cancelAll();
        shadowOf(activity).clickMenuItem(R.id.action_bgcolor);
        pick(0xFF708090, DialogInterface.BUTTON_NEGATIVE);

        assertNull(Host.notification());
        // Reboots to rebuild the notification from the stored colours.
        Host.boot();
        final View panel = Host.panel();
        for (int n = 1; n <= 5; n++) {
            assertEquals(0xFF102030, prefs.getInt("c" + n, 0));
            assertEquals(0xFF405060, prefs.getInt("b" + n, 0));
            assertEquals(0xFF102030, Host.color(panel, Host.FG[n - 1]));
        }
    }

    @Test
    public void resetToDefaultRestoresActionsAndColours() {
        Host.put("a1", Host.app().getString(R.string.av_mute));
        Host.put("c1", 0xFF123456);
        final SettingsActivity activity = start();
        assertEquals("Mute", summary(activity, "a1"));
        // Cleared so the panel read below must come from the reset reposting it.
        Host.notificationManager().cancelAll();

        shadowOf(activity).clickMenuItem(R.id.action_reset_to_default);

        assertEquals("Home", summary(activity, "a1"));
        assertEquals(activity.getString(R.string.av_home), prefs.getString("a1", null));
        // Colours go back to the resource defaults as well as the actions.
        assertEquals(activity.getResources().getColor(R.color.c1), prefs.getInt("c1", 0));
        assertEquals(activity.getString(R.string.av_home),
                Host.tap(Host.panel(), R.id.fg1).getAction());
    }

    @Test
    public void moreAppsAndRateOpenTheStoreOrElseTheWeb() {
        final SettingsActivity activity = start();
        final String pkg = activity.getPackageName();

        // With no app for market links, both items fall back to web addresses.
        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg,
                shadowOf(activity).getNextStartedActivity().getDataString());

        final ComponentName store = new ComponentName("store.app", "store.app.Main");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registering an activity for VIEW of market links makes the same items open market links
        // instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);

        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        assertEquals("market://search?q=pub:\"Example Developer\"",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        assertEquals("market://details?id=" + pkg,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendEmailOffersAChooserAroundAMailWithTheDeviceInfo() {
        final SettingsActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_send_me_an_email);

        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail is wrapped in the chooser as its EXTRA_INTENT.
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Buttons Notification (" + activity.getPackageName() + ")",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries device details, checked through one of its labels.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model : "));
    }

    @Test
    public void licenceShowsTheLicencesPageFromTheAssets() throws Exception {
        final SettingsActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_license);

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licences", shadowOf(dialog).getTitle());
        final WebView web = (WebView) shadowOf(dialog).getView();
        assertEquals("file:///android_asset/licenses.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws if it is missing, so this also proves the page is packaged.
        activity.getAssets().open("licenses.html").close();
    }

    @Test
    public void removingTheLockPermissionOrUninstallingRemovesTheAdmin() {
        final SettingsActivity activity = start();

        shadowOf(dpm).setActiveAdmin(admin);
        // Removing the lock permission deactivates the admin and says so in a toast.
        shadowOf(activity).clickMenuItem(R.id.action_rlp);
        assertFalse(dpm.isAdminActive(admin));
        assertEquals("Lock permission removed", ShadowToast.getTextOfLatestToast());

        shadowOf(dpm).setActiveAdmin(admin);
        // Uninstall both deactivates the admin and starts the uninstall of this package.
        shadowOf(activity).clickMenuItem(R.id.action_uninstall);
        assertFalse(dpm.isAdminActive(admin));
        final Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + activity.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void sendCrashReportsTheException() {
        final SettingsActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_send_me_a_crash);

        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        // The crash item logs an exception under the crash report tag and confirms with a toast.
        assertEquals("Test exception", logs.get(logs.size() - 1).throwable.getMessage());
        assertEquals("Crash sent", ShadowToast.getTextOfLatestToast());
    }
}
