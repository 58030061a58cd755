/*
 * Checks checkScheme reading the clipboard. The first item matching a listed scheme is dispatched
 * to dealWithClipboard and its zlink_data to processCustomParameter, and only that item is
 * removed. Unmatched or empty clipboards get a dispatch with empty text and are left as they were.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckSchemeTest {

    @Test
    public void linkOnClipboardReachesTheGameAndLeavesTheClipboard() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        JSONObject zlinkData = new JSONObject().put("ug_code", "FRIEND1").put("extra", new JSONObject().put("room", 3));
        String link = "mygame://room?zlink_data=" + Uri.encode(zlinkData.toString());
        // The link is the second item, so the check looks past a first item that does not match.
        game.copy("see you there", link);

        game.service.checkScheme();
        Game.idle();
        // The clipboard dispatch comes before the custom one; the decoded zlink_data prints as the
        // same JSON string.
        assertEquals(Arrays.asList("clipboard false " + link, "custom " + zlinkData), game.calls);
        assertEquals(Arrays.asList("see you there"), game.clipboardTexts());

        // Text that is no link of ours gives the empty dispatch and stays.
        game.calls.clear();
        // othergame is not a listed scheme, so neither item matches.
        game.copy("othergame://room", "hello");
        game.service.checkScheme();
        Game.idle();
        assertEquals(Arrays.asList("clipboard false "), game.calls);
        assertEquals(Arrays.asList("othergame://room", "hello"), game.clipboardTexts());

        game.calls.clear();
        // With no clip at all, the outcome is the same empty dispatch and no exception.
        game.clipboard().clearPrimaryClip();
        game.service.checkScheme();
        Game.idle();
        assertEquals(Arrays.asList("clipboard false "), game.calls);
    }
}
