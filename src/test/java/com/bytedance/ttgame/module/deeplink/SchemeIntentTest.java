/*
 * A scheme intent parsed before the module starts must leave no action URI. Opening the link
 * afterwards sets it and writes one activation event marked URI_SCHEME. The clipboard check must
 * not have reached the game at 900 ms but must have by 1100 ms. The game then gets "clipboard
 * false null", and the clipboard still reads "other".
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeIntentTest {

    @Test
    public void openedLinkIsRecordedAndRecognisedOnTheClipboard() throws Exception {
        String link = "mygame://open?zlink=abc&zlink_click_time=123";
        DeepLinkApi.parseNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertNull(DeepLinkApi.getActionUri());

        Game game = Game.start(Game.config("mygame"));
        // A null intent is passed on purpose; the test fails if it throws.
        game.service.parseNewIntent(null);
        game.copy(link, "other");
        game.open(link);
        assertEquals(link, DeepLinkApi.getActionUri());
        List<String> events = Game.events("zlink_activation_events");
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("URI_SCHEME"));

        Game.idleFor(900);
        assertEquals(Collections.emptyList(), game.calls);
        Game.idleFor(200);
        assertEquals(Arrays.asList("clipboard false null"), game.calls);
        assertEquals(Arrays.asList("other"), game.clipboardTexts());
    }
}
