/*
 * Checks that the start-up report reaches the monitor, and that an unmatched clipboard check sends
 * a zlink_device_print report event and a deeplink_clipboard failure report that says why.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsAndMonitorTest {

    @Test
    public void eventsReachAnalyticsAndReportsReachTheMonitor() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        // Made before EventReporter.init, the init report waited for it.
        assertEquals(1, Game.reports("deeplink_init 1 {} {\"duration\":").size());

        game.copy("no link here");
        game.service.checkScheme();
        Game.idle();
        // The prefix matches the event name followed by the start of its JSON, {"action":"report".
        assertEquals(1, Game.events("zlink_device_print {\"action\":\"report\"").size());
        assertEquals(1, Game.reports("deeplink_clipboard 0").size());
        assertTrue(Game.reports("deeplink_clipboard 0").get(0).contains("the content of clipboard is not matched"));
    }
}
