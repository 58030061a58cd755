/*
 * Initialises DeepLinkApi by hand with a recording Depend and a Fission callback that supplies
 * token patterns, then runs attribution twice over the clipboard. The first clipboard text holds
 * no link, so the code must come from the patterns. The first pattern, an unclosed bracket, is not
 * a valid regex, yet the code is still found, so a bad pattern must not stop the others. The
 * second run passes a link with a ttfission prefix and expects Depend.dealWithClipboard to receive
 * it.
 */
package com.bytedance.ttgame.module.deeplink;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.DeepLinkDependAbility;
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;
import com.bytedance.ug.sdk.deeplink.fission.CallbackForFission;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.optional.deeplink.DeepLinkManager;

/**
 * Through DeepLinkApi directly, as an app without the module uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRegexTest {

    @Test
    public void codeMatchingATokenPatternIsStoredAsTheInvitation() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Depend depend = new Depend();
        DeepLinkApi.init(new DeepLinkDependAbility.Builder()
                .withApplication(application)
                .withDeepLinkDepend(depend)
                .withCallbackForFission(new Fission(Arrays.asList("[unclosed", "\\b[A-Z0-9]{8}\\b")))
                .build());
        ((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("label", "Join my team, code K7Q2M9XZ!"));

        DeepLinkApi.doAttribution();
        // In "Join my team, code K7Q2M9XZ!" the word boundaries fall at the space and at the "!",
        // so \b[A-Z0-9]{8}\b matches exactly the eight characters K7Q2M9XZ.
        Game.await(() -> "K7Q2M9XZ".equals(DeepLinkManager.getInstance().getInvitationCode()));

        // A later ttfission link is dispatched, not taken for the code matched before.
        String link = "mygame://invite?zlink_data=" + Uri.encode("{\"ug_code\":\"FRIEND9\"}");
        // The await below expects the text given to dealWithClipboard to equal link exactly, so
        // the ttfission prefix must be stripped before dispatch.
        DeepLinkApi.doAttribution(ClipData.newPlainText("label", "ttfission" + link));
        Game.await(() -> depend.clipboardLinks.contains(link));
    }

    /**
     * Returns the given patterns from getDefaultTokenRegex and null for the base URL and access
     * token. It ignores both result callbacks.
     */
    private static class Fission implements CallbackForFission {
        private final List<String> patterns;

        Fission(List<String> patterns) {
            this.patterns = patterns;
        }

        @Override
        public List<String> getDefaultTokenRegex() {
            return patterns;
        }

        @Override
        public String getRequestBaseUrlForFission() {
            return null;
        }

        @Override
        public String getAccessToken() {
            return null;
        }

        @Override
        public void onResultForInvitationCode(boolean isEnable, String invitationCode, String source) {
        }

        @Override
        public void onResultForCheckFission(boolean isEnable, String invitationCode, String source) {
        }
    }

    /**
     * Records every clipboard text handed to dealWithClipboard and returns false from it and from
     * processCustomParameter. Its other answers are a delay of 0, the single scheme "mygame", and
     * null for the app, device and monitor values.
     */
    private static class Depend implements IDeepLinkDepend {
        final List<String> clipboardLinks = new CopyOnWriteArrayList<>();

        @Override
        public void onEvent(String eventName, JSONObject jsonObject) {
        }

        @Override
        public void logD(String tag, String msg) {
        }

        @Override
        public void logE(String tag, String msg, Throwable error) {
        }

        @Override
        public List<String> getSchemeList() {
            return Arrays.asList("mygame");
        }

        @Override
        public boolean dealWithClipboard(boolean inLaunch, String text) {
            // Every text is kept, so the await can find the stripped link among any earlier
            // clipboard texts.
            clipboardLinks.add(text);
            return false;
        }

        @Override
        public boolean processCustomParameter(JSONObject zlinkData) {
            return false;
        }

        @Override
        public void monitorStatusAndDuration(String serviceName, int status, JSONObject jsonObject, JSONObject duration) {
        }

        @Override
        public long delayMillis() {
            return 0;
        }

        @Override
        public String getAppVersion() {
            return null;
        }

        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public String getAppId() {
            return null;
        }

        @Override
        public String getUpdateVersionCode() {
            return null;
        }

        @Override
        public List<String> getMonitorConfigUrl() {
            return null;
        }

        @Override
        public List<String> getMonitorReportUrl() {
            return null;
        }
    }
}
