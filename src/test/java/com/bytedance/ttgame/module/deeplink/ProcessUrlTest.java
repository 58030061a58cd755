/*
 * processUrl is expected to keep the shared URL's own query and add a zlink_data parameter. That
 * parameter's JSON holds the code as ug_code and the given object under extra, and the call
 * records the code as this device's own. Here "CODE1" with {"room":9} keeps from=app and gives
 * zlink_data with ug_code CODE1 and extra.room 9.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.optional.deeplink.DeepLinkManager;

@RunWith(RobolectricTestRunner.class)
public class ProcessUrlTest {

    @Test
    public void sharedUrlCarriesTheCodeAndExtra() throws Exception {
        Game game = Game.start(Game.config("mygame"));

        Uri url = Uri.parse(game.service.processUrl("https://mygame.example/share?from=app", "CODE1", new JSONObject().put("room", 9)));
        assertEquals("app", url.getQueryParameter("from"));
        JSONObject zlinkData = new JSONObject(url.getQueryParameter("zlink_data"));
        assertEquals("CODE1", zlinkData.getString("ug_code"));
        assertEquals(9, zlinkData.getJSONObject("extra").getInt("room"));
        assertEquals("CODE1", DeepLinkManager.getInstance().getSelfInvitationCode());
    }
}
