/*
 * Hosts the preference screen for five status bar buttons, each with an action (a1–a5), a
 * background colour (b1–b5) and a colour (c1–c5), and rebuilds the notification whenever one of
 * these changes. Preferences are loaded in onPostCreate or by GeneralPreferenceFragment.
 * bindPreferenceSummaries routes every preference through one shared change listener, which
 * updates summaries, hands the previous action to a clashing preference and posts
 * showNotification. When the activity is started with the lock action extra, it first tries
 * NotificationHelper.lockScreen and finishes if that returns true. It also runs a banner ad tied
 * to resume, pause and destroy, and requests an agreement dialog on each resume; a refusal closes
 * the activity.
 */
package it.claudio.chimera.buttons.notification;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.BaseInputConnection;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

/**
 * Application activity
 */
public class SettingsActivity extends PreferenceActivity implements NotificationHelper.ColorListener, DialogHelper.ResultCallback {
    /**
     * Static, so it is bound to the looper of the thread that first loads this class.
     */
    private static final Handler handler = new Handler();
    /**
     * The Intent extra key that startLockSettings writes and onCreate reads.
     */
    private static String extraKey = "k";
    /**
     * Request code passed to NotificationHelper.lockScreen, both from onCreate and after a result
     * arrives.
     */
    private static int requestCode = 123;

    private FirebaseAnalytics analytics;
    /**
     * Holds the dialog from DialogHelper.showAgreement, or null. onPause and onResult dismiss it
     * and reset it to null, so onResult rebuilds the notification only while a dialog is still
     * open.
     */
    protected Dialog cookiesDialog;

    /**
     * Whether the screen is at least extra-large
     *
     * @param context context
     * @return check
     */
    private static boolean isXLargeScreen(final Context context) {
        final int screenLayout = context.getResources().getConfiguration().screenLayout;
        final int screenSizeMask = Configuration.SCREENLAYOUT_SIZE_MASK;
        // Masking keeps only the size bits, and the size constants rise from small to xlarge, so
        // >= means this size or bigger.
        return (screenLayout & screenSizeMask) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Whether the screen is at least large
     *
     * @param context context
     * @return check
     */
    private static boolean isLargeScreen(final Context context) {
        final int screenLayout = context.getResources().getConfiguration().screenLayout;
        final int screenSizeMask = Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenLayout & screenSizeMask) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Preference change callback
     */
    private final Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(final Preference p, Object value) {
            // toString turns both list strings and colour ints into text; for colours, only the
            // notification rebuild below applies.
            final String stringValue = value.toString();

            if (p instanceof ListPreference) {
                final ListPreference myListPref = (ListPreference) p;
                final int valueIndex = myListPref.findIndexOfValue(stringValue);
                // The listener runs before the new value is saved, so getValue still returns the
                // previous selection while stringValue holds the new one.
                final String preferenceSelection = myListPref.getValue();

                // A value missing from the list's values gives index -1 and a null summary.
                p.setSummary(valueIndex >= 0 ? myListPref.getEntries()[valueIndex] : null);

                // The preference returned for the new value takes this preference's previous
                // value. For example, if a1 moves from portrait to home and a3 is returned, a3
                // becomes portrait.
                final ListPreference oldPref =
                        (ListPreference) NotificationHelper.findActionPreference(SettingsActivity.this, stringValue);
                if (oldPref != null) {
                    oldPref.setValue(preferenceSelection);
                    // The index is looked up in myListPref's values but applied to oldPref's
                    // entries, so both lists must share one order.
                    final int selectionIndex = myListPref.findIndexOfValue(preferenceSelection);
                    oldPref.setSummary(selectionIndex >= 0 ?
                            oldPref.getEntries()[selectionIndex]
                            : null);
                }
            }

            // Posting defers the rebuild until after this method returns true and the new value
            // has been stored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.showNotification(p.getContext());
                }
            });

            return true;
        }
    };

    /**
     * Helper function for preferences
     *
     * @param preference preference
     */
    private void bindPreferenceSummary(final Preference preference) {
        // Attaches the shared listener and calls it once with the stored value, so summaries and
        // the notification match the saved settings on load.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Colour preferences are stored as ints and the others as strings; reading with the wrong
        // getter would throw ClassCastException.
        if (preference instanceof com.rarepebble.colorpicker.ColorPreference) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            final int color = sp.getInt(preference.getKey(), 0);
            preferenceChangeListener.onPreferenceChange(preference, color);
        } else {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            final String str = sp.getString(preference.getKey(), "");
            preferenceChangeListener.onPreferenceChange(preference, str);
        }
    }

    /**
     * On specific status bar action load this activity
     */
    static void startLockSettings(final Context context) {
        // NEW_TASK is required because NIS passes an application context.
        final Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP removes any activities above an existing SettingsActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The av_lock string is the marker that onCreate checks.
        intent.putExtra(extraKey, context.getString(R.string.av_lock));
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK calls lockScreen again with the same request code; any result closes the
        // activity.
        if (resultCode == RESULT_OK)
            NotificationHelper.lockScreen(this, SettingsActivity.requestCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before any other setup in this activity.
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        analytics = FirebaseAnalytics.getInstance(this);

        cookiesDialog = null;

        final Intent callingIntent = this.getIntent();
        final String action = callingIntent.getStringExtra(extraKey);
        // When the activity is launched by startLockSettings, lockScreen is tried first. A true
        // result calls finish, but the rest of onCreate still runs.
        if (this.getString(R.string.av_lock).equals(action) &&
                NotificationHelper.lockScreen(this, requestCode)) {
            finish();
        }

        setContentView(R.layout.activity_settings);
        // The up arrow is hidden on the main list; onAttachFragment turns it back on.
        setHomeButtonEnabled(false);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adView.loadAd(adRequest);
    }

    /**
     * Set in onCreate after setContentView. onResume, onPause and onDestroy all use it, so the
     * layout must contain R.id.adView.
     */
    private AdView adView;
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the layout, so the preference list is already in place.
        addPreferences();
        if (!isLargeScreen(this)) {
            findPreference("pref_general");
            findPreference("adv");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume the AdView.
        adView.resume();

        // The returned dialog is kept so that onPause or onResult can dismiss it.
        cookiesDialog = DialogHelper.showAgreement(this, "ea", R.string.cookies_policy_title, R.string.cookies_policy_info);
    }

    @Override
    public void onPause() {
        // The dialog is dismissed before pausing so its window is not left attached to an activity
        // that is going away.
        if (cookiesDialog != null) {
            cookiesDialog.dismiss();
            cookiesDialog = null;
        }

        // Pause the AdView.
        adView.pause();

        super.onPause();
    }

    @Override
    public void onResult(boolean agree) {
        // The notification is rebuilt only when this result closes a live dialog. A refusal
        // finishes the activity whether or not a dialog was open.
        if (cookiesDialog != null) {
            cookiesDialog.dismiss();
            cookiesDialog = null;

            NotificationHelper.showNotification(this);
        }

        if (!agree) {
            finish();
        }
    }

    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_general);
        bindPreferenceSummaries();
    }

    private void bindPreferenceSummaries() {
        // All fifteen keys must exist in pref_general, because bindPreferenceSummary uses the
        // result directly. Each call posts one showNotification, so a load posts fifteen rebuilds.
        bindPreferenceSummary(findPreference("c1"));
        bindPreferenceSummary(findPreference("b1"));
        bindPreferenceSummary(findPreference("a1"));
        bindPreferenceSummary(findPreference("c2"));
        bindPreferenceSummary(findPreference("b2"));
        bindPreferenceSummary(findPreference("a2"));
        bindPreferenceSummary(findPreference("c3"));
        bindPreferenceSummary(findPreference("b3"));
        bindPreferenceSummary(findPreference("a3"));
        bindPreferenceSummary(findPreference("c4"));
        bindPreferenceSummary(findPreference("a4"));
        bindPreferenceSummary(findPreference("b4"));
        bindPreferenceSummary(findPreference("c5"));
        bindPreferenceSummary(findPreference("b5"));
        bindPreferenceSummary(findPreference("a5"));
    }

    private void setHomeButtonEnabled(boolean isEnabled) {
        final ActionBar actionBar = this.getActionBar();
        // getActionBar returns null for themes without an action bar.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(isEnabled);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // result becomes true only for more apps and rate; for every other item, the value from
        // super is returned.
        boolean result = false;
        final int id = item.getItemId();

        if (id == R.id.action_more_apps) {
            NotificationHelper.openDeveloperPage(this);
            result = true;
        } else if (id == R.id.action_send_me_an_email) {
            NotificationHelper.sendFeedbackEmail(this);
        } else if (id == R.id.action_rate_app) {
            NotificationHelper.openAppPage(this, null);
            result = true;
        } else if (id == R.id.action_license) {
            DialogHelper.showLicenses(this, this.getString(R.string.action_license));
            // colors
        } else if (id == R.id.action_color) {
            // The picker opens preset to the c1 or b1 default colour and passes the menu id back,
            // so onColorSelected knows which set of five preferences to update.
            NotificationHelper.showColorPicker(this, R.string.choose_color,
                    getResources().getColor(R.color.c1), this, id);
        } else if (id == R.id.action_bgcolor) {
            NotificationHelper.showColorPicker(this, R.string.choose_color,
                    getResources().getColor(R.color.b1), this, id);
            // uninstall
        } else if (id == R.id.action_rlp) {
            NotificationHelper.removeDeviceAdmin(this);
            Toast.makeText(this, R.string.removed, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_uninstall) {
            // The device admin is removed first, because Android refuses to uninstall a package
            // whose device admin is still active.
            NotificationHelper.removeDeviceAdmin(this);
            final Uri packageUri = Uri.parse("package:" + this.getPackageName());
            final Intent uninstallIntent =
                    new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
            this.startActivity(uninstallIntent);
            // crashlytics
        } else if (id == R.id.action_send_me_a_crash) {
            NotificationHelper.logException(new Exception("Test exception"));
            Toast.makeText(this, R.string.sent, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_reset_to_default) {
            resetToDefaults();
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Headers are shown side by side only on xlarge screens.
        return isXLargeScreen(this);
    }

    /**
     * Only the known preference fragments are valid.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any other fragment name is refused; since API 19, PreferenceActivity calls this check
        // before loading a fragment named in an intent.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Once a fragment is shown, the up arrow is enabled so that its home item can act as back.
        setHomeButtonEnabled(true);
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Bind the summaries of the preferences to their values.
            final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            // The cast requires this fragment to be hosted only by SettingsActivity. The keys are
            // looked up through the activity's findPreference.
            settingsActivity.bindPreferenceSummaries();
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            final int id = item.getItemId();
            if (id == android.R.id.home) {
                // Simulate a user-initiated "up" navigation
                final BaseInputConnection inputConnection = new BaseInputConnection(getView(), true);
                final KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                inputConnection.sendKeyEvent(key);
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onColorSelected(int color, int id) {
        // action_color sets c1–c5, and any other id, here action_bgcolor, sets b1–b5. The
        // notification is rebuilt once after all five are set.
        if (id == R.id.action_color) {
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("c1")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("c2")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("c3")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("c4")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("c5")).setColor(color);
        } else {
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("b1")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("b2")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("b3")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("b4")).setColor(color);
            ((com.rarepebble.colorpicker.ColorPreference) findPreference("b5")).setColor(color);
        }
        NotificationHelper.showNotification(this);
    }

    private void resetToDefaults() {
        // The default actions in button order are home, portrait, landscape, lock and volume; the
        // colours come from the matching b and c resources.
        setListValue("a1", R.string.av_home);
        setListValue("a2", R.string.av_portrait);
        setListValue("a3", R.string.av_landscape);
        setListValue("a4", R.string.av_lock);
        setListValue("a5", R.string.av_volume);

        ((com.rarepebble.colorpicker.ColorPreference) findPreference("b1")).setColor(getResources().getColor(R.color.b1));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("b2")).setColor(getResources().getColor(R.color.b2));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("b3")).setColor(getResources().getColor(R.color.b3));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("b4")).setColor(getResources().getColor(R.color.b4));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("b5")).setColor(getResources().getColor(R.color.b5));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("c1")).setColor(getResources().getColor(R.color.c1));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("c2")).setColor(getResources().getColor(R.color.c2));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("c3")).setColor(getResources().getColor(R.color.c3));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("c4")).setColor(getResources().getColor(R.color.c4));
        ((com.rarepebble.colorpicker.ColorPreference) findPreference("c5")).setColor(getResources().getColor(R.color.c5));

        // ListPreference.setValue does not call the change listener, so the rebuild is requested
        // here.
        NotificationHelper.showNotification(this);
    }

    private void setListValue(String pref, int value) {
        // Writes the value and its summary directly; a string absent from the list's values gets a
        // null summary.
        final String valueString = getString(value);
        final ListPreference listPreference = (ListPreference) findPreference(pref);
        listPreference.setValue(valueString);
        final int valueIndex = listPreference.findIndexOfValue(valueString);
        listPreference.setSummary(valueIndex >= 0 ?
                listPreference.getEntries()[valueIndex]
                : null);

    }
}
