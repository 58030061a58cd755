/*
 * Checks doAttribution with a clip handed in instead of read from the clipboard. The ttfission
 * link's zlink_data reaches the registered callback, and its ug_code becomes DeepLinkManager's
 * invitation code.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.net.Uri;

import com.bytedance.ttgame.module.deeplink.api.callback.ProcessCustomParameter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.optional.deeplink.DeepLinkManager;

@RunWith(RobolectricTestRunner.class)
public class AttributionClipTest {

    @Test
    public void fissionLinkInAClipHandedInReachesTheCallback() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        List<String> attributed = new CopyOnWriteArrayList<>();
        // The callback registers itself again because, as AttributionTest shows, a callback hears
        // only one result.
        game.service.registerAttributionCallback(new ProcessCustomParameter() {
            @Override
            public void processCustomParameter(JSONObject zlinkData) {
                attributed.add(zlinkData.toString());
                // Registers again to hear the next result too.
                game.service.registerAttributionCallback(this);
            }
        });
        JSONObject zlinkData = new JSONObject().put("ug_code", "FRIEND3");

        // The link is "ttfission" plus the scheme mygame; zlink_data is URL-encoded JSON that
        // arrives decoded.
        game.service.doAttribution(ClipData.newPlainText("label", "ttfissionmygame://invite?zlink_data=" + Uri.encode(zlinkData.toString())));
        Game.await(() -> !attributed.isEmpty());
        // A single entry: registering again inside the callback does not replay the result just
        // delivered.
        assertEquals(Arrays.asList(zlinkData.toString()), attributed);
        assertEquals("FRIEND3", DeepLinkManager.getInstance().getInvitationCode());
    }
}
