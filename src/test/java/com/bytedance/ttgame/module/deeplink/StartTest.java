package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void hostStartsTheModuleAndItsCallbacksReachTheGame() throws Exception {
        Game game = Game.start(Game.config("mygame"));

        assertTrue(DeepLinkApi.isInited());
        assertSame(game.application, DeepLinkApi.getApplication());
        assertEquals(Arrays.asList("mygame"), DeepLinkApi.getDeepLinkDepend().getSchemeList());
        game.copy("mygame://home");
        game.service.checkScheme();
        Game.idle();
        assertEquals(Arrays.asList("clipboard false mygame://home"), game.calls);
    }
}
