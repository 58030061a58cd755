/*
 * Keeps static, lazily created lists of deep-link URIs that arrive before they can be acted on,
 * and replays them later. Pending links are checked against the app-link host list and then go
 * either to their callback or to the API as a settings issue. Deferred calls are passed to
 * DeepLinkApi.setCallUri in the order they were added. Cached URIs are kept so that a later
 * clipboard text with the same zlink code and click time can be recognised, and each cached URI is
 * used up by its first match.
 */
package app.optional.deeplink;

import android.content.ClipData;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.deeplink.CallBackForAppLink;
import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DeepLinkCache {

    private static CopyOnWriteArrayList<PendingLink> pendingLinks;
    private static CopyOnWriteArrayList<PendingLink> deferredCalls;
    private static CopyOnWriteArrayList<Uri> cachedUris;

    /**
     * The list is created even when the uri is null, so later code finds an empty list rather than
     * null. Null entries are never stored.
     */
    public static void cacheUri(Uri uri) {
        if (cachedUris == null) {
            cachedUris = new CopyOnWriteArrayList<>();
        }
        if (uri != null) {
            cachedUris.add(uri);
        }
    }

    public static void clearCachedUris() {
        if (cachedUris != null) {
            cachedUris.clear();
        }
    }

    public static void addPendingLink(PendingLink link) {
        if (pendingLinks == null) {
            pendingLinks = new CopyOnWriteArrayList<>();
        }
        if (link != null) {
            pendingLinks.add(link);
        }
    }

    public static void addDeferredCall(PendingLink link) {
        if (deferredCalls == null) {
            deferredCalls = new CopyOnWriteArrayList<>();
        }
        if (link != null) {
            deferredCalls.add(link);
        }
    }

    /**
     * Each deferred entry is replayed with its own clear-top flag, and then the list is emptied so
     * that no call is replayed a second time.
     */
    public static void flushDeferredCalls() {
        if (deferredCalls == null) {
            return;
        }
        for (PendingLink link : deferredCalls) {
            DeepLinkApi.setCallUri(link.getUri(), link.isClearTop());
        }
        deferredCalls.clear();
    }

    /**
     * Returns true only when a cached uri carries the same zlink and zlink_click_time as the
     * target, compared ignoring case. On a match it also removes that cached uri and the clipboard
     * item. Any exception while parsing ends the search with false.
     */
    static boolean matchClipboardUri(ClipData clipData, String clipText, Uri targetCallUri) {
        if (cachedUris == null || cachedUris.size() <= 0) {
            return false;
        }
        if (null == targetCallUri || TextUtils.isEmpty(clipText)) {
            return false;
        }

        try {
            String targetCode = targetCallUri.getQueryParameter("zlink");
            String targetTime = targetCallUri.getQueryParameter("zlink_click_time");
            if (TextUtils.isEmpty(targetTime) || TextUtils.isEmpty(targetCode)) {
                return false;
            }
            for (int i = 0; i < cachedUris.size(); i++) {
                Uri cachedUri = cachedUris.get(i);
                String zlink = null;
                String time = null;
                // A cached uri may wrap the real link in its scheme query parameter, so the values
                // are read from the wrapped link first. The uri's own parameters are used when
                // either value is missing. For example, a wrapped link with zlink=ab and
                // zlink_click_time=17 matches a target with zlink=AB and the same time.
                String scheme = cachedUri.getQueryParameter("scheme");
                if (!TextUtils.isEmpty(scheme)) {
                    Uri zlinkUri = Uri.parse(scheme);
                    zlink = zlinkUri.getQueryParameter("zlink");
                    time = zlinkUri.getQueryParameter("zlink_click_time");
                }
                if (TextUtils.isEmpty(zlink) || TextUtils.isEmpty(time)) {
                    zlink = cachedUri.getQueryParameter("zlink");
                    time = cachedUri.getQueryParameter("zlink_click_time");
                }
                if (targetTime.equalsIgnoreCase(time) && targetCode.equalsIgnoreCase(zlink)) {
                    cachedUris.remove(i);
                    ClipboardDeepLinkHandler.getInstance().removeClipItem(clipText, clipData);
                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Works through the pending queue from its head. When the host list from settings and the
     * callback's fallback host list are both empty, nothing is processed, the queue is kept, and
     * the case is reported with status 0.
     */
    public static void processPendingLinks() {
        if (CollectionUtils.isEmpty(pendingLinks)) {
            return;
        }
        JSONObject error = new JSONObject();
        long startTime = System.currentTimeMillis();
        List<String> deepLinkHostList = AppLinkSettings.getHostList(DeepLinkApi.getApplication());
        if (CollectionUtils.isEmpty(deepLinkHostList)) {
            if (DeepLinkDependHolder.getAppLinkCallback() != null) {
                deepLinkHostList = DeepLinkDependHolder.getAppLinkCallback().getHostList();
            }
        }
        if (deepLinkHostList == null || deepLinkHostList.size() <= 0) {
            JsonUtils.put(error, "error_msg", "the host list is empty when process cached uri");
            EventReporter.reportWithStatus(0, error, startTime);
            return;
        }
        int settingsErrorCount = 0;
        // The head entry is removed after its turn whether or not its host matched, so links with
        // an unknown host or no host are dropped. For example, with hosts [a.com], a link to A.com
        // with no callback is counted once and sent with settings_issue=1, while a link to b.com
        // is discarded.
        while (pendingLinks.size() > 0) {
            PendingLink info = pendingLinks.get(0);
            Uri uri = info.getUri();
            if (null == uri) {
                pendingLinks.remove(0);
                continue;
            }
            String host = uri.getHost();
            CallBackForAppLink callback = info.getCallback();
            for (String h : deepLinkHostList) {
                if (host == null) {
                    break;
                }
                if (!host.equalsIgnoreCase(h)) {
                    continue;
                }
                if (callback == null) {
                    settingsErrorCount++;
                    JSONObject extra = new JSONObject();
                    JsonUtils.put(extra, "settings_issue", "1");
                    DeepLinkApi.setCallUriForAppLink(uri, info.isClearTop(), extra);
                } else {
                    handleCachedLink(uri, info, callback, startTime);
                }
                break;
            }
            pendingLinks.remove(0);
        }
        if (settingsErrorCount > 0) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.put(jsonObject, "count", settingsErrorCount);
            EventReporter.report(jsonObject);
        }
    }

    /**
     * The call uri is set before anything else. A uri that already carries a scheme parameter is
     * reported as a success and its scheme goes straight to the callback. Otherwise the schema is
     * requested through DeepLinkApi, using the same start time.
     */
    private static void handleCachedLink(Uri uri, PendingLink info, CallBackForAppLink callback, long startTime) {
        if (null == uri) {
            return;
        }
        DeepLinkApi.setCallUri(uri, info.isClearTop());
        String scheme = null;
        try {
            scheme = uri.getQueryParameter("scheme");
        } catch (Throwable t) {
        }
        if (!TextUtils.isEmpty(scheme)) {
            EventReporter.reportWithStatus(1, new JSONObject(), startTime);
            ClipboardLinkDispatcher.dispatchSchema(callback, scheme);
        } else {
            DeepLinkApi.doRequestForSchema(uri, callback, startTime);
        }
    }

    /**
     * Clearing every callback makes a later processPendingLinks treat these links as settings
     * issues. They are then passed to setCallUriForAppLink instead of to a callback.
     */
    public static void notifyPendingLinks() {
        if (pendingLinks != null && pendingLinks.size() > 0) {
            for (PendingLink info : pendingLinks) {
                info.setCallback(null);
            }
        }
    }
}
