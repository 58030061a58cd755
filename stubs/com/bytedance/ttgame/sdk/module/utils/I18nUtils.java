// Stand-in for the host program's region: the run sets it as the system property "sdk.region"
// ("us" for America).
package com.bytedance.ttgame.sdk.module.utils;

public class I18nUtils {

    public static boolean isAmerica() {
        return "us".equals(System.getProperty("sdk.region"));
    }
}
