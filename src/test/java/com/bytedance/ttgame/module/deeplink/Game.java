package com.bytedance.ttgame.module.deeplink;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.ttgame.module.deeplink.api.IDeeplinkService;
import com.bytedance.ttgame.module.deeplink.api.callback.DeeplinkCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import example.DeeplinkExample;

/**
 * A game for the tests: started by the example's host, it records what its DeeplinkCallback hears.
 */
class Game implements DeeplinkCallback {
    /**
     * Callbacks may arrive on SDK threads while a test reads the list, hence CopyOnWriteArrayList.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    final Application application = RuntimeEnvironment.getApplication();
    /**
     * Set by start; null on a Game built any other way.
     */
    IDeeplinkService service;

    /** Starts the module as the host does, with this "deeplink" section, and hands it this game. */
    static Game start(JSONObject deeplink) throws Exception {
        Game game = new Game();
        game.service = DeeplinkExample.startHost(game.application, deeplink);
        // Registered after startHost returns, so only calls made from then on are recorded.
        game.service.initDeeplinkCallback(game);
        return game;
    }

    static JSONObject config(String scheme) throws Exception {
        // The smallest section: schemes maps schema1 to the given scheme. Tests then put other
        // keys on it, such as hosts and autoCheck.
        return new JSONObject().put("schemes", new JSONObject().put("schema1", scheme));
    }

    @Override
    public void dealWithSchema(String schema) {
        calls.add("schema " + schema);
    }

    @Override
    public void dealWithClipboard(boolean inLaunch, String clipboardText) {
        calls.add("clipboard " + inLaunch + " " + clipboardText);
    }

    @Override
    public void processCustomParameter(JSONObject zlinkData) {
        calls.add("custom " + zlinkData);
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Puts these texts on the clipboard, one item each. */
    ClipData copy(String... texts) {
        // Needs at least one text; with none, texts[0] throws ArrayIndexOutOfBoundsException.
        ClipData clip = ClipData.newPlainText("label", texts[0]);
        for (int i = 1; i < texts.length; i++) {
            clip.addItem(new ClipData.Item(texts[i]));
        }
        clipboard().setPrimaryClip(clip);
        return clip;
    }

    List<String> clipboardTexts() {
        List<String> texts = new ArrayList<>();
        ClipData clip = clipboard().getPrimaryClip();
        // A null clip gives an empty list, and String.valueOf turns a null item text into "null".
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            texts.add(String.valueOf(clip.getItemAt(i).getText()));
        }
        return texts;
    }

    void open(String link) {
        // Goes through the same path as an ACTION_VIEW intent delivered to the game.
        service.parseNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    static void idle() {
        // Runs only tasks that are already due; tasks posted with a delay need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper's clock forward, running the delayed tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that the SDK does on its threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s. Each round idles the main looper, so main-thread work posted by
        // background threads can run, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the SDK's background work to settle, then runs the main looper. */
    static void settle() throws Exception {
        // A fixed wait, used when nothing is expected and so no condition can be awaited.
        Thread.sleep(300);
        idle();
    }

    /** The log lines written under a tag: the analytics events and the monitor's reports. */
    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The analytics events whose line starts so, e.g. "zlink_activation_events". */
    static List<String> events(String prefix) {
        // Analytics events are logged under the AppLogNewUtils tag.
        return linesStarting(logs("AppLogNewUtils"), prefix);
    }

    /** The monitor's reports whose line starts so, e.g. "deeplink_app_link 0". */
    static List<String> reports(String prefix) {
        // Monitor reports are logged under DeeplinkExample.MONITOR_TAG, starting with the service
        // name and status, e.g. "deeplink_init 1".
        return linesStarting(logs(DeeplinkExample.MONITOR_TAG), prefix);
    }

    /**
     * Keeps lines in their logged order; a plain startsWith, so a shorter prefix also matches
     * longer event names.
     */
    static List<String> linesStarting(List<String> lines, String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                found.add(line);
            }
        }
        return found;
    }
}
