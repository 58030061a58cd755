/*
 * Checks that going to the back clears the action URI, and that after
 * allowClearCacheWhenEnterBackground the cache is also emptied. A link just opened can then come
 * through the clipboard again.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EnterBackgroundTest {

    @Test
    public void goingToTheBackResetsTheLinkAndMayEmptyTheCache() throws Exception {
        Game game = Game.start(Game.config("mygame"));
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        game.open("mygame://open?zlink=abc&zlink_click_time=123");
        assertEquals("mygame://open?zlink=abc&zlink_click_time=123", DeepLinkApi.getActionUri());

        main.pause().stop();
        // Stopping the only activity sends the app to the back, which clears the action URI.
        assertNull(DeepLinkApi.getActionUri());
        main = Robolectric.buildActivity(Activity.class).setup();
        String next = "mygame://open?zlink=def&zlink_click_time=456";
        game.open(next);
        assertEquals(next, DeepLinkApi.getActionUri());

        // Emptied on the way to the back, the cache no longer knows the link just opened.
        DeepLinkApi.allowClearCacheWhenEnterBackground();
        main.pause().stop();
        game.calls.clear();
        game.copy(next);
        game.service.checkScheme();
        Game.idle();
        // The link opened before the cache was emptied is dispatched from the clipboard as a
        // match.
        assertEquals(Arrays.asList("clipboard false " + next), game.calls);
    }
}
