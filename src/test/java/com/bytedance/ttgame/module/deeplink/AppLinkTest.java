/*
 * Checks app links end to end. A link on a listed host that carries a scheme query parameter is
 * resolved at once. A link without one is resolved by asking AppLinkServer on a background thread.
 * An unknown path, or a host not on the list, ends in a deeplink_app_link failure report and no
 * dealWithSchema call.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppLinkServer;

@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @Test
    public void appLinksOnListedHostsGiveTheirScheme() throws Exception {
        AppLinkServer server = new AppLinkServer();
        try {
            // Listing localhost makes both the direct link and the server's links count as app
            // links.
            Game game = Game.start(Game.config("mygame").put("hosts", new JSONObject().put("host1", "localhost")));
            // Uri.encode keeps the nested scheme's "://" inside one query value. The assert
            // follows with no await, so this path is dispatched at once.
            game.open("https://localhost/invite?scheme=" + Uri.encode("mygame://direct"));
            assertEquals(Arrays.asList("schema mygame://direct"), game.calls);

            // Without a scheme parameter, the link's server is asked.
            game.calls.clear();
            String known = server.register("/invite/42", "mygame://room/42");
            game.open(known);
            // The server lookup finishes off the main thread, so the test polls instead of idling
            // once.
            Game.await(() -> !game.calls.isEmpty());
            assertEquals(Arrays.asList("schema mygame://room/42"), game.calls);

            // A link the server doesn't know, and a host not on the list, end in the failure report.
            game.calls.clear();
            game.open(known.replace("/invite/42", "/unknown"));
            // The failure for an unknown path also comes after a server round trip, so it too is
            // awaited.
            Game.await(() -> Game.reports("deeplink_app_link 0").size() == 1);
            game.open("https://elsewhere.example/invite?scheme=" + Uri.encode("mygame://x"));
            // The count reaches 2 straight after open, so an unlisted host fails at once without
            // asking any server.
            assertEquals(2, Game.reports("deeplink_app_link 0").size());
            // Lets any late background lookup finish, so the empty-calls check below cannot pass
            // too early.
            Game.settle();
            assertEquals(Collections.emptyList(), game.calls);
        } finally {
            server.stop();
        }
    }
}
