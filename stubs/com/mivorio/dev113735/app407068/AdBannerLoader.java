/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad.
 */
package com.mivorio.dev113735.app407068;

import android.app.Activity;
import android.widget.LinearLayout;

final class AdBannerLoader {

    private AdBannerLoader() {
    }

    static void init() {
    }

    /** Would fill the layout with a banner for the placement; the stand-in leaves it empty. */
    static void loadBanner(Activity activity, LinearLayout layout, AdUnitConfig.Placement placement) {
    }
}
