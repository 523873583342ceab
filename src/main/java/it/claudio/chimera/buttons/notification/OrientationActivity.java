/*
 * Applies the portrait or landscape orientation chosen by the caller, shows that orientation's
 * icon tinted black, and closes itself half a second after it becomes visible. start packs the
 * action into an extra, onCreate reads it back, and onStart schedules finish.
 */
package it.claudio.chimera.buttons.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * OrientationActivity class
 * Applies the chosen orientation and shows its icon for a moment
 */
public class OrientationActivity extends Activity {
    /**
     * start and onCreate both use this key, so the extra written by one is found by the other.
     */
    private final static String extraKey = "k";
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation);
        final ImageView iv = this.findViewById(R.id.idIV);

        // If the extra matches neither action, img stays 0, no orientation is set, and that 0 is
        // still passed to tintBitmap.
        int img = 0;
        final Intent callingIntent = this.getIntent();
        final String action = callingIntent.getStringExtra(extraKey);
        if (this.getString(R.string.av_landscape).equals(action)) {
            NotificationHelper.setLandscape(this);
            img = R.drawable.ic_landscape;
        } else if (this.getString(R.string.av_portrait).equals(action)) {
            NotificationHelper.setPortrait(this);
            img = R.drawable.ic_portrait;
        }

        iv.setImageBitmap(NotificationHelper.tintBitmap(this, img, Color.BLACK, 0xFF));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Handler is bound to the looper of the thread running onStart, so finish runs there
        // 500 ms later. Each onStart posts another delayed finish.
        final Handler handler = new Handler();
        final int millis = 500;
        handler.postDelayed(finishRunnable, millis);
    }

    static void start(Context context, String action) {
        final Intent intent = new Intent(context, OrientationActivity.class);

        // NEW_TASK is required when the caller is a service context such as NIS. NO_HISTORY keeps
        // the activity out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        intent.putExtra(extraKey, action);
        context.startActivity(intent);
    }

}
