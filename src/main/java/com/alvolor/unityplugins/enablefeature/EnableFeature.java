package com.alvolor.unityplugins.enablefeature;

import com.alvolor.unityplugins.utils.UserDefaults;

/**
 * Feature switches kept in UserDefaults; a switch that was never set is on.
 */
public class EnableFeature {
    public static boolean isLocalyticsEnabled() {
        return UserDefaults.getBool("LocalyticsEnabled", true);
    }
}
