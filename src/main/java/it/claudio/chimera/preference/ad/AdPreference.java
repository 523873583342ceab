package it.claudio.chimera.preference.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A {@link android.preference.Preference} that display an advertisement
 * in a {@link com.google.android.gms.ads.AdView}.
 */
public class AdPreference extends Preference {

    private String adUnitId;
    private boolean centered;
    private View view;
    private AdView adView;

    /**
     * Create a new Preference with the given style options.
     *
     * @param context      The Context this is associated with.
     * @param attrs        The attributes of the XML tag that is inflating the Preference.
     * @param defStyleAttr An attribute in the current theme that
     *                     contains a reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Create a new Preference with the given style options.
     *
     * @param context      The Context this is associated with.
     * @param attrs        The attributes of the XML tag that is inflating the Preference.
     * @param defStyleAttr An attribute in the current theme that
     *                     contains a reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public AdPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Construct a new Preference with the given style options.
     *
     * @param context  The Context that will style this preference
     * @param attrs    Style attributes that differ from the default
     */
    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    /**
     * Construct a new Preference with default style options.
     *
     * @param context The Context that will style this preference.
     */
    public AdPreference(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    /**
     * Read the parameters from the specified attribute set.
     * It read the {@link com.google.android.gms.ads.AdView} adUnitId and its centering
     *
     * @param context      The Context this is associated with.
     * @param attrs        The attributes of the XML tag that is inflating the Preference.
     * @param defStyleAttr An attribute in the current theme that
     *                     contains a reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values for
     *                     the view, used only if defStyleAttr is 0 or can not be found in the theme.
     *                     Can be 0 to not look for defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reset first so that without an attribute set the ad is not centered; adUnitId then stays
        // unset.
        centered = false;
        if (attrs != null) {
            // Values come back at these indices, so getString(0) and getBoolean(1) depend on this
            // order.
            final int[] attributesArray = new int[]{
                    AdResources.Attr.adUnitId,
                    AdResources.Attr.center
            };

            //read the parameters from the attribute set
            TypedArray attributes = context.obtainStyledAttributes(attrs, attributesArray,
                    defStyleAttr, defStyleRes);
            adUnitId = attributes.getString(0);
            centered = attributes.getBoolean(1, false);
            // The TypedArray is returned for reuse here and must not be read afterwards.
            attributes.recycle();
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View viewSuper = super.onCreateView(parent);
        View v;

        // The view is built only once and then cached, so later calls return the same view instead
        // of creating a new AdView on each rebind.
        if (view == null) {
            // If no inflater is available, the default preference view is used instead.
            v = viewSuper;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                v = inflater.inflate(AdResources.Layout.preference_adv, parent, false);
            }

            // Only a LinearLayout root gets the ad; any other view is shown as it is.
            if (v instanceof LinearLayout) {
                setupAdView((LinearLayout)v);
            }

            view = v;
        }

        return view;
    }

    @Override
    protected void onPrepareForRemoval() {
        super.onPrepareForRemoval();

        // Cleared so that the removed preference no longer holds an AdView.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Inflate the content view with an {@link com.google.android.gms.ads.AdView}.
     * @param layout LinearLayout to which add the {@link com.google.android.gms.ads.AdView}.
     */
    private void setupAdView(LinearLayout layout) {
        Context context = getContext();
        // The unit id and size are set before loadAd, which the AdView requires.
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);

        // Drops whatever the inflated layout contained, so the AdView is its only child.
        layout.removeAllViews();
        if (centered) {
            // Full width with centre gravity when centered; otherwise the layout's default params
            // apply.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            layout.addView(adView, params);
        } else {
            layout.addView(adView);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        adView.loadAd(adRequest);
        adView.resume();
    }

}
