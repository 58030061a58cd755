/*
 * Checks checkFission against a local ShareServer. With no code given, the code comes from the
 * ug_code of the ttfission link on the clipboard. On success the callback gets the server's bind
 * info, which is also saved in PreferenceStore, and only the link's item leaves the clipboard. The
 * server refuses the user's own code and an unknown one, reporting null data and a reason.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.bytedance.ttgame.module.deeplink.api.callback.ResultForCheckFission;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.optional.deeplink.PreferenceStore;
import app.wrapper.baselib.utility.NetworkClient;
import example.DeeplinkExample;
import server.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class CheckFissionTest {

    @Test
    public void invitationCodeIsBoundOnTheShareServer() throws Exception {
        ShareServer server = new ShareServer();
        try {
            // fissionBaseUrl points the module at the local server.
            Game game = Game.start(Game.config("mygame").put("fissionBaseUrl", server.baseUrl()));
            // A token other than the game's ACCESS_TOKEN, so its code belongs to a different user
            // and can be bound.
            String friendCode = codeOf(server, "friend-token");
            List<String> results = new CopyOnWriteArrayList<>();
            ResultForCheckFission result = (success, data, message) -> results.add(success + " " + data + " " + message);

            // The code comes from the ttfission link on the clipboard.
            game.copy("ttfissionmygame://invite?zlink_data=" + Uri.encode(new JSONObject().put("ug_code", friendCode).toString()), "keep me");
            // The one-argument overload takes the code from the clipboard link.
            game.service.checkFission(result);
            Game.await(() -> !results.isEmpty());
            // Bind info is {"inviter_code":code}; the same string is passed as data and saved
            // under fission_bind_info.
            String extra = new JSONObject().put("inviter_code", friendCode).toString();
            assertEquals(Arrays.asList("true " + extra + " success"), results);
            assertEquals(extra, PreferenceStore.get(game.application).getString("fission_bind_info", null));
            assertEquals(Collections.singletonList("keep me"), game.clipboardTexts());

            // The server refuses the user's own code and an unknown one.
            results.clear();
            // The code that the server gives the game's own token; binding it is refused.
            game.service.checkFission(codeOf(server, DeeplinkExample.ACCESS_TOKEN), result);
            Game.await(() -> !results.isEmpty());
            // Started only after the first result arrives, so the order of the two failures in
            // results is fixed.
            game.service.checkFission("NOSUCHCODE", result);
            Game.await(() -> results.size() == 2);
            assertEquals(Arrays.asList("false null cannot bind your own invite code", "false null unknown invite code"), results);
        } finally {
            server.stop();
        }
    }

    /** The code that the share server gives this token, asked as another device would. */
    private static String codeOf(ShareServer server, String token) throws Exception {
        // Sends the token in the request header and reads data.invite_code from the reply; a reply
        // without it throws JSONException.
        String body = NetworkClient.getDefault().get(server.baseUrl() + "share/get_invite_code",
                Collections.singletonMap("luckycat-token", token), null);
        return new JSONObject(body).getJSONObject("data").getString("invite_code");
    }
}
