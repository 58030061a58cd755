/*
 * Fetches this device's invitation code from a local ShareServer whose base URL is set as
 * fissionBaseUrl, then stops the server and asks again. Each callback result is folded into one
 * "success code message" string. The first call expects true with the code DeepLinkManager now
 * stores, and the second expects false with the fixed network-error message.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.optional.deeplink.DeepLinkManager;
import server.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class ObtainInvitationCodeTest {

    @Test
    public void ownCodeComesFromTheShareServer() throws Exception {
        ShareServer server = new ShareServer();
        Game game = Game.start(Game.config("mygame").put("fissionBaseUrl", server.baseUrl()));
        List<String> results = new CopyOnWriteArrayList<>();

        game.service.obtainInvitationCode((success, code, message) -> results.add(success + " " + code + " " + message));
        Game.await(() -> !results.isEmpty());
        String code = DeepLinkManager.getInstance().getSelfInvitationCode();
        assertFalse(TextUtils.isEmpty(code));
        assertEquals("true " + code + " success", results.get(0));

        server.stop();
        results.clear();
        game.service.obtainInvitationCode((success, code2, message) -> results.add(success + " " + code2 + " " + message));
        Game.await(() -> !results.isEmpty());
        // The double space means the failing call passes an empty code, not null, which would
        // print "null".
        assertEquals("false  网络请求异常", results.get(0));
    }
}
