/*
 * Locks the screen at once when the app's MyAdminReceiver is an active device admin. Otherwise it
 * opens the system request to grant admin rights, and when that returns RESULT_OK it locks and
 * then finishes. The DevicePolicyManager is stored in onCreate so that onActivityResult can use it
 * later.
 */
package it.claudio.chimera.buttons.notification;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * LockActivity class
 * Ask for the device admin rights if no admin active
 * otherwise lock the screen
 */
public class LockActivity extends Activity {
    DevicePolicyManager policyManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user declining, closes the activity without
        // locking.
        if (resultCode == RESULT_OK)
            policyManager.lockNow();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean active;
        policyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, MyAdminReceiver.class);
        active = policyManager.isAdminActive(admin);
        if (active) {
            // Only on API 15 is the keyguard disabled around lockNow and then re-enabled; every
            // other version calls lockNow directly.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock kl = km.newKeyguardLock(getPackageName());
                kl.disableKeyguard();
                policyManager.lockNow();
                kl.reenableKeyguard();
            } else
                policyManager.lockNow();
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            startActivityForResult(intent, 1);
        }
    }
}
