// Stand-in for the AppNexus (Xandr) mobile ad SDK's settings class (com.appnexus.opensdk.SDKSettings).
package com.appnexus.opensdk;

public final class SDKSettings {
    private static boolean useHttps;

    private SDKSettings() {
    }

    public static void useHttps(boolean enabled) {
        useHttps = enabled;
    }
}
