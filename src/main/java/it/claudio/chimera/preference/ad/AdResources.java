/*
 * Integer resource identifiers for the ad preference: the layout inflated for its row, and the
 * attribute keys looked up in its XML tag.
 */
package it.claudio.chimera.preference.ad;

public final class AdResources {

    public static final class Layout {
        public static final int preference_adv = 2131230727;
    }

    public static final class Attr {
        public static final int adSize = 2130837504;
        public static final int adSizes = 2130837505;
        /**
         * AdPreference reads only adUnitId and center from this group, as a string and a boolean.
         */
        public static final int adUnitId = 2130837506;
        public static final int center = 2130837507;
        public static final int message = 2130837513;
    }

}
