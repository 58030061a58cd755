/*
 * Follows an https app link whose host is not yet in the configured host list. It gives a
 * "deeplink_app_link 0" report, stays in DeepLinkCache, and is reported as pending when processed
 * too early. After reload() starts the module again with localhost as a host, processing
 * dispatches the link's scheme parameter to the game. A second link that waited while an activity
 * was paused and stopped is not dispatched. Instead it gives a settings_issue report with count 1
 * and is flagged in the last activation event.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.bytedance.ttgame.core.SdkConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.optional.deeplink.DeepLinkCache;
import sdk.base.SubModuleContext;

@RunWith(RobolectricTestRunner.class)
public class PendingAppLinkTest {

    @Test
    public void appLinkWaitsForAHostList() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        game.open("https://localhost/invite?scheme=" + Uri.encode("mygame://later"));
        assertEquals(1, Game.reports("deeplink_app_link 0").size());

        DeepLinkCache.processPendingLinks();
        assertEquals(1, Game.reports("deeplink_pending_link 0").size());
        assertEquals(Collections.emptyList(), game.calls);

        reload(game, new JSONObject().put("host1", "localhost"));
        DeepLinkCache.processPendingLinks();
        Game.idle();
        assertEquals(Arrays.asList("schema mygame://later"), game.calls);

        // A link that waited while the app went to the back takes the settings_issue path.
        reload(game, null);
        game.open("https://localhost/invite?scheme=" + Uri.encode("mygame://dropped"));
        // Building, pausing and stopping an activity sends the app to the background while the
        // second link waits.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // Drops the first link's dispatch so that the empty check below covers only the second
        // link.
        game.calls.clear();
        reload(game, new JSONObject().put("host1", "localhost"));
        DeepLinkCache.processPendingLinks();
        Game.idle();
        assertEquals(Collections.emptyList(), game.calls);
        assertEquals(1, Game.reports("deeplink_settings_issue 0 {\"count\":1}").size());
        List<String> events = Game.events("zlink_activation_events");
        assertTrue(events.get(events.size() - 1).contains("\"settings_issue\":\"1\""));
    }

    /** The host loads the module again, with this host list. */
    private static void reload(Game game, JSONObject hosts) throws Exception {
        SdkConfig config = new SdkConfig();
        // putOpt leaves "hosts" out when it is null, so reload(game, null) starts the module with
        // no host list.
        config.rawConfig = new JSONObject().put("deeplink", Game.config("mygame").putOpt("hosts", hosts));
        new Lifecycle().onInit(new SubModuleContext(game.application, config));
    }
}
