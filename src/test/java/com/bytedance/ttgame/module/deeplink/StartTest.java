package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void hostStartsTheModuleAndItsCallbacksReachTheGame() throws Exception {
        Game game = Game.start(Game.config("mygame").put("schemes", new JSONObject().put("schema1", "mygame").put("schema2", "mygame2")));

        assertTrue(DeepLinkApi.isInited());
        assertSame(game.application, DeepLinkApi.getApplication());
        assertEquals(Arrays.asList("mygame", "mygame2"), DeepLinkApi.getDeepLinkDepend().getSchemeList());
        game.copy("mygame2://home");
        game.service.checkScheme();
        Game.idle();
        assertEquals(Arrays.asList("clipboard false mygame2://home"), game.calls);
    }
}
