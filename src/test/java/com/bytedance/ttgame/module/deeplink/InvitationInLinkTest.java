/*
 * Checks how an invitation code carried in an opened link's zlink_data is handled. link()
 * URL-encodes the JSON into a scheme link, and the game opens it. The test then reads the stored
 * invitation code, the game's recorded calls and the attribution callback's list. A link with the
 * device's own code is ignored. A friend's code is stored and passed on once with its extra data.
 * A later friend code changes nothing.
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
public class InvitationInLinkTest {

    @Test
    public void invitationCodeInALinkIsStoredAndHandedOnOnce() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        List<String> attributed = new CopyOnWriteArrayList<>();
        game.service.registerAttributionCallback(zlinkData -> attributed.add(zlinkData.toString()));
        // processUrl records "MINE" as this device's own code, as ProcessUrlTest also expects, so
        // the first link below carries that same code.
        game.service.processUrl("https://mygame.example/share", "MINE", null);

        // The device's own code is neither stored nor handed on.
        game.open(link(new JSONObject().put("ug_code", "MINE")));
        Game.settle();
        assertEquals("", DeepLinkManager.getInstance().getInvitationCode());
        assertEquals(Collections.emptyList(), game.calls);

        JSONObject friend = new JSONObject().put("ug_code", "FRIEND7").put("extra", new JSONObject().put("team", "red"));
        game.open(link(friend));
        Game.await(() -> !attributed.isEmpty());
        assertEquals("FRIEND7", DeepLinkManager.getInstance().getInvitationCode());
        assertEquals(Arrays.asList("custom " + friend), game.calls);
        assertEquals(Arrays.asList(friend.toString()), attributed);

        // A second friend code after one was handed on: both counts stay at one, so only the first
        // friend link is passed on.
        game.open(link(new JSONObject().put("ug_code", "FRIEND8")));
        Game.settle();
        assertEquals(1, game.calls.size());
        assertEquals(1, attributed.size());
    }

    private static String link(JSONObject zlinkData) {
        return "mygame://open?zlink=z&zlink_click_time=1&zlink_data=" + Uri.encode(zlinkData.toString());
    }
}
