/*
 * Checks two ways of checking a scheme: a clip handed to checkScheme, and
 * DeepLinkApi.checkSchemeAsync reading the clipboard. Both dispatch the matched link with inLaunch
 * false.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckSchemeClipTest {

    @Test
    public void clipHandedInAndAsyncCheckReachTheGame() throws Exception {
        Game game = Game.start(Game.config("mygame"));

        game.service.checkScheme(ClipData.newPlainText("label", "mygame://shop"));
        // A clip handed in is dispatched through the main looper, so one idle is enough.
        Game.idle();
        assertEquals(Arrays.asList("clipboard false mygame://shop"), game.calls);

        game.calls.clear();
        game.copy("mygame://arena");
        DeepLinkApi.checkSchemeAsync();
        // The async read happens on a background thread, hence the await.
        Game.await(() -> !game.calls.isEmpty());
        assertEquals(Arrays.asList("clipboard false mygame://arena"), game.calls);
        // When the matched link was the only item, the clipboard is left holding one empty item
        // rather than no clip.
        assertEquals(Collections.singletonList(""), game.clipboardTexts());
    }
}
