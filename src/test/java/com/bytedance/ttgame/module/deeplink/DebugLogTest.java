/*
 * Checks that setDebug turns DebugLogger's lines on and off, and that logE from the depend writes
 * the message and the cause to the app's log.
 */
package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.optional.deeplink.DebugLogger;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void debugSwitchesTheDebugLines() throws Exception {
        Game.start(Game.config("mygame"));

        DeepLinkApi.setDebug(true);
        // Bringing an activity to the front makes the SDK write debug lines, so the count is above
        // zero.
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        int lines = Game.logs(DebugLogger.TAG).size();
        assertFalse(lines == 0);

        DeepLinkApi.setDebug(false);
        main.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        // With debug off, the same lifecycle adds no lines.
        assertEquals(lines, Game.logs(DebugLogger.TAG).size());

        // An error that the SDK reports reaches the game's log with its message and cause.
        Timber.plant(new Timber.DebugTree());
        DeepLinkApi.getDeepLinkDepend().logE("DeepLinkApi", "request failed", new IllegalStateException("refused"));
        List<String> errors = Game.linesStarting(Game.logs("DeepLinkApi"), "request failed");
        // The cause's class and message end up in the same line as the message.
        assertTrue(errors.get(0).contains("IllegalStateException: refused"));
    }
}
