/*
 * Checks doAttribution when it reads the clipboard itself. The zlink_data of a ttfission link
 * reaches every registered callback once, and the invitation code is stored. Callbacks are spent
 * once they fire, and a second copy and doAttribution reaches neither the old callbacks nor one
 * registered afterwards.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.optional.deeplink.DeepLinkManager;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @Test
    public void fissionLinkOnTheClipboardReachesEachCallbackOnce() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        List<String> first = new CopyOnWriteArrayList<>();
        List<String> second = new CopyOnWriteArrayList<>();
        game.service.registerAttributionCallback(zlinkData -> first.add(zlinkData.toString()));
        game.service.registerAttributionCallback(zlinkData -> second.add(zlinkData.toString()));
        // The nested extra object checks that zlink_data survives encoding and decoding as the
        // same JSON string.
        JSONObject zlinkData = new JSONObject().put("ug_code", "FRIEND9").put("extra", new JSONObject().put("gift", "sword"));
        String link = "ttfissionmygame://invite?zlink_data=" + Uri.encode(zlinkData.toString());
        game.copy(link);

        game.service.doAttribution();
        // Delivery is on a background thread, so the test awaits both lists before asserting.
        Game.await(() -> !first.isEmpty() && !second.isEmpty());
        assertEquals(Arrays.asList(zlinkData.toString()), first);
        assertEquals(Arrays.asList(zlinkData.toString()), second);
        assertEquals("FRIEND9", DeepLinkManager.getInstance().getInvitationCode());

        List<String> third = new CopyOnWriteArrayList<>();
        game.service.registerAttributionCallback(data -> third.add(data.toString()));
        game.copy(link);
        game.service.doAttribution();
        // Nothing is expected here, so there is no condition to await; settle waits a fixed time
        // instead.
        Game.settle();
        assertEquals(1, first.size());
        assertEquals(Collections.emptyList(), third);
    }
}
