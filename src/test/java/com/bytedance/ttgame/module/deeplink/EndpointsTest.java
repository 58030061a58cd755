/*
 * Checks that the monitor endpoints read the system properties each time they are asked for.
 * Flavor cn wins over region; without a flavor, region us picks the us hosts; with neither set,
 * the intl hosts are used.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndpointsTest {

    @Test
    public void flavorAndRegionPickTheMonitorEndpoints() throws Exception {
        Game.start(Game.config("mygame"));
        IDeepLinkDepend depend = DeepLinkApi.getDeepLinkDepend();

        // Set after getDeepLinkDepend returned, which shows the values are read at call time and
        // not at init.
        System.setProperty("sdk.flavor", "cn");
        System.setProperty("sdk.region", "us");
        assertEquals(Arrays.asList("https://monitor-cn-1.example/monitor/appmonitor/v2/settings",
                "https://monitor-cn-2.example/monitor/appmonitor/v2/settings"), depend.getMonitorConfigUrl());
        // For cn the report list has 4 entries, while the config list has 2.
        assertEquals(4, depend.getMonitorReportUrl().size());

        System.clearProperty("sdk.flavor");
        assertEquals(Arrays.asList("https://monitor-us-1.example/monitor/collect/",
                "https://monitor-us-2.example/monitor/collect/"), depend.getMonitorReportUrl());

        // Both properties end up cleared, so nothing is left in System for later tests in the same
        // JVM.
        System.clearProperty("sdk.region");
        assertEquals(Arrays.asList("https://monitor-intl-1.example/monitor/appmonitor/v2/settings",
                "https://monitor-intl-2.example/monitor/appmonitor/v2/settings"), depend.getMonitorConfigUrl());
    }
}
