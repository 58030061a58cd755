/*
 * Static entry point that sets up deep-link handling once, follows the app between foreground and
 * background, and sorts incoming links into app links or scheme links. init runs doInit a single
 * time, and most public calls do nothing before that; setCallUri instead queues its call in
 * DeepLinkCache, and doInit replays the queue at its end. parseIntent reads an Intent's data URI.
 * It caches links that carry zlink or scheme parameters, then hands http/https links whose host is
 * on the host list to parseAppLink, which finds the target scheme in the query or through a GET
 * that does not follow redirects. The first link classified in a foreground session fixes sUriType
 * and sActionUri until onBack resets them. Clipboard and fission requests are passed to
 * ClipboardDeepLinkHandler and DeepLinkManager, many of them on TaskExecutor.
 */
package com.bytedance.ug.sdk.deeplink;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.deeplink.callback.CallBackForHost;
import com.bytedance.ug.sdk.deeplink.interfaces.AbstractClipboardObserver;

import app.optional.deeplink.ActivityLifecycleMonitor;
import app.optional.deeplink.AppLinkSettings;
import app.optional.deeplink.ClipOrigin;
import app.optional.deeplink.ClipboardChecker;
import app.optional.deeplink.ClipboardDeepLinkHandler;
import app.optional.deeplink.ClipboardLinkDispatcher;
import app.optional.deeplink.CollectionUtils;
import app.optional.deeplink.DebugLogger;
import app.optional.deeplink.DeepLinkCache;
import app.optional.deeplink.DeepLinkDependHolder;
import app.optional.deeplink.DeepLinkManager;
import app.optional.deeplink.DevicePrintManager;
import app.optional.deeplink.EventDataFactory;
import app.optional.deeplink.EventReporter;
import app.optional.deeplink.EventSender;
import app.optional.deeplink.JsonUtils;
import app.optional.deeplink.Logger;
import app.optional.deeplink.PendingLink;
import app.optional.deeplink.ReferrerUploader;
import app.optional.deeplink.TaskExecutor;
import app.optional.deeplink.UriType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeepLinkApi {

    public static final String TAG = "DeepLinkApi";
    /**
     * Switched once by init through compareAndSet, so only the first caller runs doInit even if
     * several threads call init together.
     */
    private static AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * Set true by the lifecycle onFront callback and false by onBack; read through
     * isOnForeground().
     */
    private static AtomicBoolean isOnForeground = new AtomicBoolean(false);
    private static Application sApplication;
    /**
     * Main-looper handler created in doInit and null before it; used to post the delayed clipboard
     * processing for clearTop calls.
     */
    private static Handler mHandler;
    private static DeepLinkDependAbility sDeepLinkDependAbility;
    /**
     * Copied from the depend ability at init and changeable through setAutoCheck; one of the three
     * conditions canTryAutoCheck requires.
     */
    private static boolean sAutoCheck;
    private static AtomicBoolean sForbidCheckClipboard = new AtomicBoolean(false);
    private static AtomicBoolean sAllowClearCache = new AtomicBoolean(false);
    /**
     * ILLEGAL means no link has been classified in the current foreground session.
     * setCallUriForAppLink only classifies while it is ILLEGAL, so the first link wins until
     * reset() runs on going to background.
     */
    private static UriType sUriType = UriType.ILLEGAL;
    /**
     * String form of the link that set sUriType; cleared together with it in reset().
     */
    private static String sActionUri;

    //是否允许读取剪切板
    public static void setForbidCheckClipboard(boolean forbid) {
        sForbidCheckClipboard.set(forbid);
    }

    public static void setDebug(boolean debug) {
        DebugLogger.setEnabled(debug);
    }

    public static boolean isOnForeground() {
        return isOnForeground.get();
    }

    //是否允许在进入后台时清空缓存的zlink、scheme
    public static void allowClearCacheWhenEnterBackground() {
        // Only goes from false to true, so once enabled it stays enabled for the process; onBack
        // then clears cached URIs each time.
        sAllowClearCache.compareAndSet(false, true);
    }

    public static void init(DeepLinkDependAbility dependAbility) {
        if (isInited.compareAndSet(false, true)) {
            doInit(dependAbility);
        }
    }

    private static void doInit(DeepLinkDependAbility dependAbility) {
        // Start time for reportInitEvent so the init event carries its duration; params stays
        // empty here.
        long start = System.currentTimeMillis();
        JSONObject params = new JSONObject();
        // Both checks throw, so a missing depend ability or Application stops init before the
        // handler or lifecycle listener exists.
        if (null == dependAbility) {
            throw new IllegalStateException("DeepLinkDependAbility has not been built before the invocation of the init method");
        }
        sDeepLinkDependAbility = dependAbility;
        sApplication = dependAbility.getApplication();
        if (null == sApplication) {
            throw new IllegalArgumentException("DeepLinkDependAbility has been built without the call of withApplication(Application application)");
        }
        // Bound to the main looper, so the delayed processClipboard posted for clearTop always
        // runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        sAutoCheck = dependAbility.getAutoCheck();
        AppLinkSettings.load();

        // onFront and onBack drive the clipboard check and the per-session reset; nothing in them
        // runs until an activity changes state after init.
        ActivityLifecycleMonitor.getInstance().register(sApplication, new ActivityLifecycleMonitor.ActivityLifecycleCallback() {
            @Override
            public void onFront(Activity activity) {
                isOnForeground.compareAndSet(false, true);
                Logger.log(TAG, "DeepLinkApi onFront, autoCheck=" + DeepLinkApi.getAutoCheck());
                ClipOrigin clipOrigin = new ClipOrigin();
                // Three outcomes: auto check allowed with clipboard forbidden collects a device
                // print with an empty string, allowed and not forbidden runs
                // ClipboardChecker.check, and not allowed still dispatches an empty clipboard
                // result so the host gets a callback.
                if (canTryAutoCheck()) {
                    //是否主动检查数据
                    if(sForbidCheckClipboard.get()){
                        DebugLogger.log("DevicePrint is activated when canTryAutoCheck return true and sForbidCheckClipboard is true");
                        DevicePrintManager.getInstance().collect(sApplication, clipOrigin,"");
                    }else{
                        DebugLogger.log("checkAndDistributeClipboard is activated when canTryAutoCheck return true and sForbidCheckClipboard is false");
                        ClipboardChecker.check();
                    }
                } else {
                    //拉起剪切板透传参数
                    DebugLogger.log("callBackForCheckClipboard is called when canTryAutoCheck return false");
                    ClipboardLinkDispatcher.dispatchClipboard(clipOrigin, "", "", null);
                }
            }

            @Override
            public void onBack(Activity activity) {
                isOnForeground.compareAndSet(true, false);
                Logger.log(TAG, "DeepLinApi onBack reset uri type");
                // Clears the link type and action URI so the next foreground session can classify
                // a fresh link, then notifies pending links, and clears cached URIs only when
                // allowed.
                reset();
                DeepLinkCache.notifyPendingLinks();
                if(sAllowClearCache.get()){
                    DeepLinkCache.clearCachedUris();
                }
            }
        });

        // Status 1 reports a successful init, measured from start.
        EventReporter.reportInitEvent(1, params, start);
        // Replays setCallUri calls made before init; it runs after mHandler is created because
        // replayed calls with clearTop post to it.
        DeepLinkCache.flushDeferredCalls();
        // Needs sApplication, which was set above, so it cannot throw from this path.
        initMonitor();
    }

    /**
     * Privacy counts as confirmed when no host callback is registered. Example: host null,
     * sAutoCheck true and settings ready gives true; if any one of the three is false, the result
     * is false.
     */
    private static boolean canTryAutoCheck(){
        boolean isPrivacyConfirmed = true;
        CallBackForHost host = DeepLinkDependHolder.getHost();
        if(host != null){
            isPrivacyConfirmed = host.isConfirmedPrivacy();
        }
        DebugLogger.log("isPrivacyConfirmed is " + isPrivacyConfirmed +
                ",sAutoCheck is " + sAutoCheck +
                ",the settings request is returned : " + AppLinkSettings.isReady() +
                " when canTryAutoCheck is called");
        return isPrivacyConfirmed && sAutoCheck && AppLinkSettings.isReady();
    }


    /**
     * Public entry that throws if called before doInit has stored the Application.
     */
    public static void initMonitor() {
        if (null != sApplication) {
            EventReporter.init(sApplication);
        } else {
            throw new IllegalArgumentException("DeepLinkApi.init must be inited in advance");
        }
    }

    public static void setAutoCheck(boolean autoCheck) {
        sAutoCheck = autoCheck;
    }

    static boolean getAutoCheck() {
        return sAutoCheck;
    }

    public static DeepLinkDependAbility getDeepLinkDependAbility() {
        return sDeepLinkDependAbility;
    }

    /**
     * Reads the depend from DeepLinkDependHolder rather than sDeepLinkDependAbility, and throws
     * instead of returning null.
     */
    public static IDeepLinkDepend getDeepLinkDepend() {
        IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        if (null != depend) {
            return depend;
        }
        throw new IllegalStateException("DeepLinkDependAbility has not init");
    }

    public static Application getApplication() {
        if (null != sApplication) {
            return sApplication;
        }
        throw new IllegalStateException("Application has not init");
    }

    /**
     * Before init the call is queued as a PendingLink with no callback, to be replayed by
     * flushDeferredCalls.
     */
    public static void setCallUri(Uri uri, boolean clearTop) {
        if (isInited()) {
            setCallUriForAppLink(uri, clearTop, null);
        } else {
            DeepLinkCache.addDeferredCall(new PendingLink(uri, clearTop, null));
        }
    }

    public static void setCallUriForAppLink(Uri uri, boolean clearTop, JSONObject switchParams) {
        if (null != uri && UriType.ILLEGAL == getUriType()) {
            UriType type = UriType.ILLEGAL;
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    type = UriType.APP_LINKS;
                    setUriType(UriType.APP_LINKS);
                } else if (isDeepLink(uri, scheme)) {
                    type = UriType.URI_SCHEME;
                    setUriType(UriType.URI_SCHEME);
                } else {
                    return;
                }
            }

            Logger.log(TAG, "DeepLinkApi setCallUri uri=" + uri.toString());
            setActionUri(uri.toString());
            JSONObject eventData = EventDataFactory.create(type);
            // Each switch parameter is copied as a string over the factory's data; if copying
            // fails part way, the keys already copied stay and the event is still sent.
            if (null != switchParams) {
                Iterator<String> keys = switchParams.keys();
                try {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        eventData.put(key, switchParams.optString(key));
                    }
                } catch (Throwable t) {
                    Logger.logError(TAG, "EventData setSchemeParams error", t);
                }
            }
            EventSender.send("zlink_activation_events", eventData);
        }

        //open it lately
        if (clearTop) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClipboardDeepLinkHandler.getInstance().processClipboard();
                }
            }, 1000);
        }
    }

    public static boolean isInited() {
        return isInited.get();
    }

    /**
     * The scheme only has to be non-empty. The result is true only when the zlink query parameter
     * is non-empty, and an opaque URI whose query cannot be read counts as false.
     */
    public static boolean isDeepLink(Uri uri, String scheme) {
        if (null == uri || TextUtils.isEmpty(scheme)) {
            return false;
        }

        String zLink = null;
        try {
            zLink = uri.getQueryParameter("zlink");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return !TextUtils.isEmpty(zLink);
    }

    /**
     * The host list from AppLinkSettings takes priority, and the callback's list is used only when
     * it is empty. On a match the scheme comes from the query parameter, or else from a network
     * request. With no list at all, the link is stored as a pending link with its callback; with a
     * list that lacks the host, only a failure is reported.
     */
    private static void parseAppLink(Uri uri, boolean clearTop) {
        if (null == uri) {
            return;
        }
        if (!isAppLink(uri)) {
            return;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }

        CallBackForAppLink appLinkCallback = DeepLinkDependHolder.getAppLinkCallback();
        if (null == appLinkCallback) {
            return;
        }
        JSONObject params = new JSONObject();
        long startTime = System.currentTimeMillis();
        List<String> hostList = AppLinkSettings.getHostList(sApplication);
        if (CollectionUtils.isEmpty(hostList)) {
            hostList = appLinkCallback.getHostList();
        }

        if (null != hostList && hostList.size() > 0) {
            for (String hostItem : hostList) {
                if (host.equalsIgnoreCase(hostItem)) {
                    setCallUri(uri, clearTop);
                    String scheme = null;
                    try {
                        scheme = uri.getQueryParameter("scheme");
                    } catch (Throwable t) {}

                    if (!TextUtils.isEmpty(scheme)) {
                        EventReporter.reportEventEnd(1, params, startTime);
                        ClipboardLinkDispatcher.dispatchSchema(appLinkCallback, scheme);
                    } else {
                        doRequestForSchema(uri, appLinkCallback, startTime);
                    }

                    // Stops at the first matching host so the link is dispatched once, even if the
                    // list holds duplicates.
                    return;
                }
            }
            JsonUtils.put(params, "error_msg", "the current host is not included in the host list");
            EventReporter.reportEventEnd(0, params, startTime);

        } else {
            JsonUtils.put(params, "error_msg", "the host list is empty");
            EventReporter.reportEventEnd(0, params, startTime);
            DeepLinkCache.addPendingLink(new PendingLink(uri, clearTop, appLinkCallback));
        }
    }

    private static boolean isAppLink(Uri uri) {
        if (null == uri) {
            return false;
        }

        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static void doRequestForSchema(final Uri uri, final CallBackForAppLink callBack, final long startTime) {
        if (null == uri || null == callBack) {
            return;
        }

        final String url = uri.toString();
        final int timeout = AppLinkSettings.getTimeout(DeepLinkApi.getApplication());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String location = "";
                HttpURLConnection conn;
                // -1 stays when the connection or request failed before a response code was read.
                int responseCode = -1;
                long start = System.currentTimeMillis();
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setConnectTimeout(timeout);
                    conn.setInstanceFollowRedirects(false);
                    location = conn.getHeaderField("Location");
                    responseCode = conn.getResponseCode();
                    conn.disconnect();
                } catch (Throwable t) {}

                long time = System.currentTimeMillis() - start;
                JSONObject eventData = new JSONObject();
                JsonUtils.put(eventData, "response_code", responseCode);
                JsonUtils.put(eventData, "time_consume", time);
                JsonUtils.put(eventData, "timeout", timeout);
                EventSender.send("zlink_network_time_consuming", eventData);

                String scheme = "";

                if (!TextUtils.isEmpty(location)) {
                    try {
                        scheme = Uri.parse(location).getQueryParameter("scheme");
                    } catch (Throwable t) {}
                }
                JSONObject params = new JSONObject();
                // startTime comes from parseAppLink, so the reported duration covers host matching
                // plus the request, while the message quotes only the request time.
                if (TextUtils.isEmpty(scheme)) {
                    JsonUtils.put(params, "error_msg", "the scheme which request is empty" + " and the time for request is " + time + " ms");
                    EventReporter.reportEventEnd(0, params, startTime);
                } else {
                    EventReporter.reportEventEnd(1, params, startTime);
                    // Only a successful lookup caches the original URI before the scheme goes to
                    // the callback.
                    DeepLinkCache.cacheUri(uri);
                    ClipboardLinkDispatcher.dispatchSchema(callBack, scheme);
                }
            }
        });
    }

    /**
     * The attribution, invite-code and fission calls below return silently before init and do
     * their work on TaskExecutor.
     */
    public static void doAttribution(){
        if(!isInited()){
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeepLinkManager.getInstance().requestFissionInfo();
            }
        });
    }

    public static void doAttribution(final ClipData data){
        if(!isInited()){
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ClipOrigin origin = new ClipOrigin();
                DeepLinkManager.getInstance().onFissionClip(origin,data);
            }
        });
    }

    public static void obtainInvitationCode(final String ticket){
        if(!isInited()){
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeepLinkManager.getInstance().fetchInviteCode(ticket);
            }
        });
    }

    /**
     * Unlike its neighbours, this call does not check init and runs on the caller's thread.
     */
    public static String processUrl(String originUrl, String ticket, Object params){
        return DeepLinkManager.getInstance().buildZlinkUrl(originUrl,ticket,params);
    }

    public static void checkFission(String ticket){
        // Passes an empty params string to the two-argument form.
        checkFission(ticket,"");
    }

    public static void checkFission(final String code, final String params){
        if(!isInited()){
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeepLinkManager.getInstance().bindInvitationCode(code, params);
            }
        });
    }

    /**
     * Checks and reports on the calling thread, while checkSchemeAsync leaves the threading to the
     * handler.
     */
    public static void checkScheme(){
        if(!isInited()){
            return;
        }
        ClipOrigin clipOrigin = new ClipOrigin();
        ClipboardDeepLinkHandler.getInstance().checkAndReport(clipOrigin);
    }

    public static void checkSchemeAsync(){
        if(!isInited()){
            return;
        }
        ClipboardDeepLinkHandler.getInstance().checkClipboardAsync();
    }

    public static void checkScheme(ClipData data){
        if(!isInited()){
            return;
        }
        ClipOrigin origin = new ClipOrigin();
        ClipboardDeepLinkHandler.getInstance().checkClipboardData(origin,data);
    }

    /**
     * Returns null before init. The read time is measured only so that checkClipData can receive
     * it when decode is true; the data is returned either way.
     */
    public static ClipData getClipBoardContent(boolean decode) {
        if (!isInited()) {
            return null;
        }
        ClipOrigin origin = new ClipOrigin();
        long start = System.currentTimeMillis();
        ClipData data = ClipboardDeepLinkHandler.getInstance().readClipboard(origin);

        long time = System.currentTimeMillis() - start;
        if(decode){
            ClipboardChecker.checkClipData(origin,data,time);
        }
        return data;
    }

    /**
     * These clipboard writers do not check init and work with the given context.
     */
    public static void appendTextToClipboard(Context context, CharSequence appendedText){
        ClipboardDeepLinkHandler.getInstance().appendClipboardItem(context,appendedText);
    }

    public static void writeTextToClipboard(Context context, CharSequence originText, CharSequence label){
        ClipboardDeepLinkHandler.getInstance().setClipboardText(context,label,originText);
    }

    /**
     * Ignores intents before init, while parseIntent has no such check and relies on setCallUri to
     * queue the call.
     */
    public static void parseNewIntent(Intent intent) {
        if (!isInited()) {
            return;
        }
        if (null == intent) {
            return;
        }
        parseIntent(intent);
    }

    public static void parseIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        Uri uri = intent.getData();
        if (null == uri) {
            return;
        }
        // A zlink parameter registers the call with clearTop and caches the URI, and a scheme
        // parameter also caches it. parseAppLink then acts only on http/https links, and the
        // manager gets the whole intent. An exception in any step skips the steps after it.
        try {
            String zLink = uri.getQueryParameter("zlink");
            if(!TextUtils.isEmpty(zLink)){
                setCallUri(uri, true);
                DeepLinkCache.cacheUri(uri);
            }
            String cacheScheme = uri.getQueryParameter("scheme");
            if(!TextUtils.isEmpty(cacheScheme)){
                DeepLinkCache.cacheUri(uri);
            }
            parseAppLink(uri, true);
            DeepLinkManager.getInstance().handleDeepLinkIntent(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void registerClipboardObserver(AbstractClipboardObserver clipboardObserver) {
        ClipboardChecker.registerObserver(clipboardObserver);
    }

    /**
     * Both clearClipBoard forms throw before init instead of returning silently like most other
     * calls.
     */
    public static void clearClipBoard(String newText, ClipData preData) {
        if (!isInited()) {
            throw new IllegalStateException("the method clearClipBoard must be invoked after the initialization of SDK !");
        }
        ClipboardDeepLinkHandler.getInstance().removeClipItem(newText, preData);
    }

    public static void clearClipBoard() {
        if (!isInited()) {
            throw new IllegalStateException("the method clearClipBoard must be invoked after the initialization of SDK !");
        }
        ClipboardDeepLinkHandler.getInstance().clearClipboard();
    }

    public static void referrerAndUploadForHuaWei(Context context, boolean shouldUpload){
        ReferrerUploader.getInstance().upload(context,shouldUpload);
    }

    /**
     * Same upload as the synchronous form, run on TaskExecutor instead of the caller's thread.
     */
    public static void referrerAndUploadForHuaWeiAsync(final Context context, final boolean shouldUpload){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReferrerUploader.getInstance().upload(context,shouldUpload);
            }
        });
    }

    static UriType getUriType() {
        return sUriType;
    }

    public static void setUriType(UriType uriType) {
        DeepLinkApi.sUriType = uriType;
    }

    /**
     * Called from onBack so that each foreground session classifies its own first link.
     */
    static void reset() {
        setUriType(UriType.ILLEGAL);
        sActionUri = null;
    }

    public static String getActionUri() {
        return sActionUri;
    }

    public static void setActionUri(String actionUri) {
        DeepLinkApi.sActionUri = actionUri;
    }

    /**
     * Null until doInit has run.
     */
    public static Handler getHandler() {
        return mHandler;
    }
}
