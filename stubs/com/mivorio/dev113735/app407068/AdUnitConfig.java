/*
 * Stand-in for the ad service's placement settings.
 */
package com.mivorio.dev113735.app407068;

final class AdUnitConfig {

    private AdUnitConfig() {
    }

    enum Placement {
        CONTENT
    }
}
