/*
 * Starts the game with a null config, so there is no deeplink section. The test expects
 * DeepLinkApi to stay uninitialised, and a scheme link on the clipboard to produce no game call
 * even after checkScheme and Game.idle.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoDeeplinkSectionTest {

    @Test
    public void configWithoutDeeplinkSectionLeavesTheSdkUninitialised() throws Exception {
        Game game = Game.start(null);

        assertFalse(DeepLinkApi.isInited());
        game.copy("mygame://home");
        game.service.checkScheme();
        Game.idle();
        assertEquals(Collections.emptyList(), game.calls);
    }
}
