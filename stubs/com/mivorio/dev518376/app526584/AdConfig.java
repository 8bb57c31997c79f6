// Stand-in for the ad network's settings, which are not here: only the placement the app names.
package com.mivorio.dev518376.app526584;

public final class AdConfig {
    public enum Placement {
        CONTENT
    }
}
