/*
 * Checks that a call URI set before init is held, not applied: getActionUri stays null until
 * start. Init then applies it and sends one zlink_activation_events event.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeferredCallUriTest {

    @Test
    public void callUriSetBeforeInitIsReplayedByInit() throws Exception {
        String link = "mygame://open?zlink=early&zlink_click_time=5";
        DeepLinkApi.setCallUri(Uri.parse(link), false);
        assertNull(DeepLinkApi.getActionUri());

        Game.start(Game.config("mygame"));
        assertEquals(link, DeepLinkApi.getActionUri());
        assertEquals(1, Game.events("zlink_activation_events").size());
    }
}
