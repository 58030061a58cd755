/*
 * Checks the automatic clipboard check when the app comes to the front. A forbidden activity never
 * starts it. Any other activity starts it after delayMillis, with inLaunch true. With the
 * clipboard forbidden, a zlink_device_print collect event is sent instead. With autoCheck off,
 * only a dispatch with empty text happens.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutoCheckTest {

    /**
     * A named, empty Activity whose class name can be put on the forbidden list.
     */
    public static class SplashActivity extends Activity {
    }

    @Test
    public void comingToTheFrontChecksTheClipboardAfterTheDelay() throws Exception {
        // delayMillis 300 sets the timing: nothing after 200 ms, the check done by 400 ms.
        Game game = Game.start(Game.config("mygame").put("autoCheck", true).put("delayMillis", 300)
                .put("forbiddenActivities", new org.json.JSONObject().put("activity1", SplashActivity.class.getName())));
        game.copy("mygame://event");

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A full second, well past 300 ms, shows that the forbidden activity never scheduled a
        // check.
        Game.idleFor(1000);
        assertEquals(Collections.emptyList(), game.calls);

        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        // main is set up before splash stops, so the app stays at the front while the active
        // activity changes.
        splash.pause().stop();
        Game.idleFor(200);
        // 200 ms is still inside the 300 ms delay.
        assertEquals(Collections.emptyList(), game.calls);
        Game.idleFor(200);
        assertEquals(Arrays.asList("clipboard true mygame://event"), game.calls);

        // With the clipboard forbidden, the device print is sent in place of the check.
        game.calls.clear();
        DeepLinkApi.setForbidCheckClipboard(true);
        game.copy("mygame://event2");
        // Stopping main and setting up a new activity makes the app leave and return to the front.
        main.pause().stop();
        main = Robolectric.buildActivity(Activity.class).setup();
        Game.idleFor(1000);
        assertEquals(Collections.emptyList(), game.calls);
        // The prefix matches the event name followed by the start of its JSON,
        // {"action":"collect".
        assertEquals(1, Game.events("zlink_device_print {\"action\":\"collect\"").size());

        // Without autoCheck, only the empty dispatch.
        DeepLinkApi.setForbidCheckClipboard(false);
        DeepLinkApi.setAutoCheck(false);
        main.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        Game.idleFor(1000);
        assertEquals(Arrays.asList("clipboard false "), game.calls);
    }
}
