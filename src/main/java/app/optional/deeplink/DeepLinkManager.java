/*
 * Singleton that handles invite-code ("fission") deep links for a host app. It fetches and posts
 * invite codes to a share API, adding device id and app id to each request URL, and reports
 * results to the host's fission callback on the main thread. It keeps the device's own code, bind
 * info and a one-shot attrition flag in a preference store. Incoming intents are searched for
 * zlink_data, either directly or inside a nested "scheme" URL. That data goes to the "fission"
 * link handler and then to processUgCode, which passes custom parameters to the host on the main
 * thread.
 */
package app.optional.deeplink;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;
import com.bytedance.ug.sdk.deeplink.fission.CallbackForFission;
import com.bytedance.ug.sdk.deeplink.interfaces.INetwork;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 深链的管理者
 */
public class DeepLinkManager {

    /**
     * 懒汉的单例
     */
    private DeepLinkManager() {}

    /**
     * 获取单例
     * @return
     */
    public static DeepLinkManager getInstance(){
        // Returns the instance built when InstanceHolder is first loaded, so JVM class
        // initialization creates it once without explicit locking.
        return InstanceHolder.INSTANCE;
    }


    /**
     * 添加通用参数
     * @param uriBuilder
     */
    private void appendCommonParams(Uri.Builder uriBuilder, Map<String,String>extraParams){
        // A null builder, for example after a failed parse in buildUrlWithParams, makes this a
        // no-op.
        if(uriBuilder == null)
            return;

        IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        if(depend != null){
            uriBuilder.appendQueryParameter("device_id", depend.getDeviceId());
            uriBuilder.appendQueryParameter("aid", depend.getAppId());
        }

        if(extraParams != null){
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 将参数 添加到url中
     * @param urlStr
     * @param extraParams
     * @return
     */
    private String buildUrlWithParams(String urlStr, Map<String,String>extraParams){
        // Null or empty input is returned unchanged.
        if(TextUtils.isEmpty(urlStr))
            return urlStr;

        Uri.Builder builder = null;
        // If parsing throws, builder stays null, appendCommonParams does nothing and the original
        // string is returned without parameters.
        try{
            builder = Uri.parse(urlStr).buildUpon();
        }catch (Exception e){
            e.printStackTrace();
        }
        appendCommonParams(builder,extraParams);

        if(builder != null)
            urlStr = builder.toString();
        return urlStr;
    }

    /**
     * 单例实例
     */
    public static class InstanceHolder {
        private InstanceHolder() {}

        private static DeepLinkManager INSTANCE = new DeepLinkManager();
    }





    // 视为成功的返回码
    private boolean isSuccessCode(int retCode) {
        // Codes 0, 10001 and 10003 count as success; isAcceptableCode accepts the same three plus
        // 12003 and 12004.
        return retCode == 10001 ||
                retCode == 10003 ||
                retCode == 0;
    }

    // 可接受的返回码
    private boolean isAcceptableCode(int retCode) {
        return retCode == 10001 ||
                retCode == 10003 ||
                retCode == 0 ||
                retCode == 12003 ||
                retCode == 12004;
    }

    /**
     * 通知宿主 获取裂变信息
     */
    public void requestFissionInfo(){
        // Nothing happens unless a handler is registered under "fission".
        LinkHandler linkHandler = ClipboardDeepLinkHandler.getInstance().getHandler("fission");
        if (linkHandler == null) {
            return;
        }
        //手动触发TtfissionLinkHandler
        ClipOrigin clipboardOrigin = new ClipOrigin();
        // readClipboard fills clipboardOrigin, and the handler gets the current time, whereas
        // onFissionClip passes -1L.
        ClipData clipData = ClipboardDeepLinkHandler.getInstance().readClipboard(clipboardOrigin);
        linkHandler.handleDelayedClipboard(clipboardOrigin, System.currentTimeMillis(), clipData);
    }

    /**
     * 调用宿主的接口，判断是否匹配到接头暗号
     * @param clipOrigin {@link ClipOrigin}
     * @param clipData {@link ClipData}
     */
    public void onFissionClip(ClipOrigin clipOrigin, ClipData clipData){
        LinkHandler linkHandler = ClipboardDeepLinkHandler.getInstance().getHandler("fission");
        if (linkHandler == null) {
            return;
        }
        // Passes -1L as the timestamp where requestFissionInfo passes System.currentTimeMillis().
        linkHandler.handleDelayedClipboard(clipOrigin, -1L, clipData);
    }


    /**
     * 1、解析ug_code及query，将其跟url拼成url scheme并返回
     * 2、将提取到的邀请码保存在本地
     * @param url
     * @param ugCode
     * @param query
     * @return
     */
    public String buildZlinkUrl(String url, String ugCode, Object query) {

        // 1、保存邀请码
        saveSelfInvitationCode(ugCode);

        // 2、构建跳转需要的url
        if(TextUtils.isEmpty(url))
            return url;

        // The code is saved before the url check, so it is stored even when no URL can be built.
        Uri.Builder builder = null;
        try {
            builder = Uri.parse(url).buildUpon();
        }catch (Exception e){
            e.printStackTrace();
        }

        if(builder == null)
            return url;

        // zlink_data is the JSON {"ug_code":..,"extra":query}; with org.json, putting a null value
        // removes the key, so a null query omits "extra". Example: ugCode "AB12", query null gives
        // {"ug_code":"AB12"}.
        JSONObject zlinkParams = new JSONObject();
        try {
            zlinkParams.put("ug_code", ugCode);
            zlinkParams.put("extra", query);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // appendQueryParameter encodes the JSON text, and handleDeepLinkIntent decodes it again
        // through getQueryParameter.
        builder.appendQueryParameter( "zlink_data", zlinkParams.toString());

        return builder.toString();
    }

    /**
     * Callers append endpoint paths straight onto the base, so a base from the callback must end
     * with "/"; with no callback or an empty value, the built-in base is used.
     */
    private String getFissionBaseUrl(CallbackForFission callback){
        if(callback == null)
            return "https://share.example/luckycat/share_api/v1/";

        String baseUrl = callback.getRequestBaseUrlForFission();
        if(TextUtils.isEmpty(baseUrl))
            baseUrl = "https://share.example/luckycat/share_api/v1/";

        return baseUrl;
    }

    /**
     * 主动从服务端拉取邀请码
     */
    public void fetchInviteCode(String token) {
        // Stays "" unless the response carries data.invite_code, and that empty value is what the
        // callback gets on failure.
        String invitationCode = "";
        CallbackForFission fissionCallback = DeepLinkDependHolder.getFissionCallback();
        // An explicit token wins, then the callback's access token, and otherwise the token stays
        // empty or null.
        if (TextUtils.isEmpty(token)) {
            token = fissionCallback != null ? fissionCallback.getAccessToken() : token;
        }
        String result = null;
        try {
            String baseUrl = getFissionBaseUrl(fissionCallback);
            if(TextUtils.isEmpty(baseUrl))
                return ;

            String url = baseUrl + "share/get_invite_code";
            // With no INetwork registered, result stays null and the host is told -1.
            INetwork network = ServiceLocator.get(INetwork.class);
            if (network != null) {
                Map<String, String> headers = new HashMap<>();
                headers.put("luckycat-token", token);
                String reqUrl = buildUrlWithParams(url,null);
                result = network.get(reqUrl, headers, true, 100 * 1024L);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            notifyInvitationResult(-1, "网络请求异常", invitationCode);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A body without err_no defaults to 1, which the callback reports as failure, because
            // only 0 counts as success.
            int retCode = json.optInt("err_no", 1);
            String retMsg = json.optString("err_tips");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                invitationCode = data.optString("invite_code");
            }
            // An empty code is not stored, but the result is still sent to the host.
            saveSelfInvitationCode(invitationCode);
            notifyInvitationResult(retCode, retMsg, invitationCode);
        } catch (Exception e) {
            e.printStackTrace();
            // -2 marks a body that is not valid JSON.
            notifyInvitationResult(-2, "处理响应数据出错", invitationCode);
        }
    }

    /**
     * 保存宿主APP自身邀请码
     * @param invitationCode 邀请码
     */
    public void saveSelfInvitationCode(String invitationCode) {
        // Empty codes are skipped, so a stored code is never overwritten with an empty value.
        if (TextUtils.isEmpty(invitationCode)) {
            return;
        }
        PreferenceStore store = PreferenceStore.get(DeepLinkApi.getApplication());
        if (store != null) {
            store.putString("self_invitation_code", invitationCode);
        }
    }

    /**
     * 获取已存在未绑定邀请码
     * @return null:1、不存在 2、已生成和未生成的邀请码相等
     */
    public String getInvitationCode() {
        PreferenceStore store = PreferenceStore.get(DeepLinkApi.getApplication());
        if (store == null) {
            return null;
        }
        // Both reads default to "", so with neither key stored, the two are equal and null is
        // returned. Example: invitation "X" and self "" returns "X"; invitation "" and self "Y"
        // returns "".
        String invitationCode = store.getString("invitation_code", "");
        String inviteSelfCode = store.getString("self_invitation_code","");

        // 拉取自身邀请码以及被邀请的邀请码相同直接返回null
        if(inviteSelfCode.equals(invitationCode)){
            return null;
        }
        return invitationCode;
    }

    /**
     * 获得本机邀请码
     *
     * @return 邀请码
     */
    public String getSelfInvitationCode() {
        PreferenceStore store = PreferenceStore.get(DeepLinkApi.getApplication());
        if (store == null) {
            return null;
        }
        // Null when the store is missing or no self code was saved.
        return store.getString("self_invitation_code", null);
    }

    /**
     * 绑定邀请码
     * @param token access_token
     * @param ugCode 邀请码
     */
    public void bindInvitationCode(String token, String ugCode) {

        // Uses the same token fallback as fetchInviteCode; the binding itself is left to
        // ClipboardDeepLinkHandler.saveClipboardData.
        if (TextUtils.isEmpty(token)) {
            CallbackForFission fissionCallback = DeepLinkDependHolder.getFissionCallback();
            token = fissionCallback != null ? fissionCallback.getAccessToken() : token;
        }
        ClipboardDeepLinkHandler.getInstance().saveClipboardData(token, ugCode);
    }

    /**
     * 主动绑定邀请码
     * @param token access_token
     * @param ugCode 邀请码
     */
    public void postInviteCode(String token, String ugCode) {
        // Unlike fetchInviteCode, the token is sent exactly as given, with no callback fallback.
        String extra = "";
        Map<String, String> headers = new HashMap<>();
        headers.put("luckycat-token", token);

        String baseUrl = getFissionBaseUrl(DeepLinkDependHolder.getFissionCallback());
        if(TextUtils.isEmpty(baseUrl))
            return ;
        String reqUrl = baseUrl + "share/post_invite_code";
        reqUrl = buildUrlWithParams(reqUrl,null);

        JSONObject params = new JSONObject();
        JsonUtils.put(params, "invite_code", ugCode);
        // Body is {"invite_code":ugCode} encoded with the platform default charset.
        byte[] body = params.toString().getBytes();

        String result = NetworkClient.getInstance().post(reqUrl, headers, body);

        if(TextUtils.isEmpty(result)){
            notifyCheckFissionResult(-1, "网络请求异常", extra);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing err_no defaults to -1 here, against 1 in fetchInviteCode; both count as
            // failure.
            int retCode = json.optInt("err_no", -1);
            String retMsg = json.optString("err_tips");
            JSONObject data = json.optJSONObject("data");
            // extra becomes null when there is no data object, and that null reaches the callback.
            extra = data != null ? data.optString("extra") : null;
            notifyCheckFissionResult(retCode, retMsg, extra);

            //绑定成功
            if (retCode == 0 && !TextUtils.isEmpty(extra)) {
                // 暂存绑定后数据
                PreferenceStore preferenceStore = PreferenceStore.get(DeepLinkApi.getApplication());
                // Runs only when retCode is 0 and extra is non-empty: the bind info is stored,
                // then the matched clipboard item is removed.
                if (preferenceStore != null) {
                    preferenceStore.putString("fission_bind_info", extra);
                }
                //删除TYPE_FISSION的剪切板
                ClipboardDeepLinkHandler clipboardHandler = ClipboardDeepLinkHandler.getInstance();
                // If the "fission" handler is not a TtfissionLinkHandler, the cast throws, and the
                // catch below reports -2.
                TtfissionLinkHandler ttfissionLinkHandler = (TtfissionLinkHandler)clipboardHandler.getHandler("fission");
                if (ttfissionLinkHandler != null) {
                    clipboardHandler.removeClipItem(ttfissionLinkHandler.getOriginalLink(), ttfissionLinkHandler.getClipData());
                    // Clears the handler's link, clip data, uri and matched code after removing
                    // its clipboard item.
                    ttfissionLinkHandler.setOriginalLink(null);
                    ttfissionLinkHandler.setClipData(null);
                    ttfissionLinkHandler.setUri(null);
                    ttfissionLinkHandler.setMatchedCode(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            notifyCheckFissionResult(-2, "处理响应数据出错", extra);
        }
    }

    /**
     * 处理zlink
     * @param intent
     */
    public void handleDeepLinkIntent(Intent intent) {
        if (intent == null)
            return;
        Uri data = intent.getData();
        if (data == null)
            return;

        String zlinkData = data.getQueryParameter("zlink_data");

        if (!TextUtils.isEmpty(zlinkData)) {
            dispatchZlinkData(zlinkData);
        } else {
            if (!TextUtils.isEmpty(data.getQueryParameter("zlink"))) {
                zlinkData = data.getQueryParameter("zlink_data");
            }
            if (TextUtils.isEmpty(zlinkData)) {
                String scheme = data.getQueryParameter("scheme");
                // Without zlink_data or a scheme parameter, the intent is ignored.
                if (TextUtils.isEmpty(scheme))
                    return;
                Uri schemeUri = Uri.parse(scheme);
                zlinkData = schemeUri.getQueryParameter("zlink_data");
            }
            dispatchZlinkData(zlinkData);
        }
    }

    private void dispatchZlinkData(String zlinkData) {
        if (TextUtils.isEmpty(zlinkData))
            return;
        // On the main thread, processing moves to TaskExecutor; on any other thread it runs
        // inline.
        if (TaskExecutor.isMainThread()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    processZlinkData(zlinkData);
                }
            });
        } else {
            processZlinkData(zlinkData);
        }
    }

    private void processZlinkData(String zlinkData) {
        if (TextUtils.isEmpty(zlinkData))
            return;
        ClipboardDeepLinkHandler clipboardHandler = ClipboardDeepLinkHandler.getInstance();
        if(clipboardHandler == null)
            return;

        // Requires the "fission" handler and casts it to TtfissionLinkHandler.
        LinkHandler handler = clipboardHandler.getHandler("fission");
        if(handler == null)
            return;

        TtfissionLinkHandler fissionHandler = (TtfissionLinkHandler)handler;


        // The handler extracts and saves the ug code from the raw JSON. Only when a code is found
        // is the JSON parsed again and passed on, with no clip data and an empty key, so no
        // clipboard item is removed on this path.
        String invitationCode = fissionHandler.parseUgCode(zlinkData);
        fissionHandler.saveInvitationCode(invitationCode);
        if (!TextUtils.isEmpty(invitationCode)) {
            JSONObject json = null;
            try {
                // A parse failure leaves json null, which processUgCode ignores.
                json = new JSONObject(zlinkData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            processUgCode(null, "", json);
        }
    }

    /**
     * 回调结果
     */
    public void notifyInvitationResult(int retCode, String retMsg, String invitationCode) {
        // The callback is read at notify time, and without one the result is dropped. Success
        // means retCode == 0 exactly. Delivery is on the main thread, directly if already there,
        // otherwise posted.
        final CallbackForFission callback =  DeepLinkDependHolder.getFissionCallback();
        if (callback == null) {
            return;
        }
        if (TaskExecutor.isMainThread()) {
            callback.onResultForInvitationCode(retCode == 0,  invitationCode, retMsg);
        } else {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResultForInvitationCode(retCode == 0,  invitationCode, retMsg);
                }
            });
        }
    }

    /**
     * 回调结果
     */
    public void notifyCheckFissionResult(int retCode, String retMsg, String data) {
        // Same delivery rules as notifyInvitationResult, but calls onResultForCheckFission with
        // the bind data.
        final CallbackForFission callback =  DeepLinkDependHolder.getFissionCallback();
        if (callback == null) {
            return;
        }
        if (TaskExecutor.isMainThread()) {
            callback.onResultForCheckFission(retCode == 0,  data, retMsg);
        } else {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResultForCheckFission(retCode == 0,  data, retMsg);
                }
            });
        }
    }

    /**
     * 记录属性字段flag，并回调保存extra参数
     * @param clipData clipboard data
     * @param clipKey cliboard key
     * @param jsonObject 消息内容
     */
    public void processUgCode(ClipData clipData, String clipKey, JSONObject jsonObject) {
        // Guards run in order: json present, ug_code non-empty, not the device's own code,
        // dependency present, store present, flag unset. Example: ug_code equal to the stored self
        // code "AB12" returns before the flag is touched.
        if (jsonObject == null) {
            return;
        }
        String ugCode = jsonObject.optString("ug_code");
        if (TextUtils.isEmpty(ugCode)) {
            return;
        }
        //邀请码相同直接return
        String selfInvitationCode = getSelfInvitationCode();
        if (!TextUtils.isEmpty(selfInvitationCode) && selfInvitationCode.equals(ugCode))
            return;

        final IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        if(depend == null){
            return;
        }
        final PreferenceStore preferenceStore = PreferenceStore.get(DeepLinkApi.getApplication());
        if(preferenceStore == null)
            return;
        // Once attrition_flag is stored, later calls stop here. The flag is checked before any
        // posting to the main thread, but it is written only after processCustomParameter returns.
        if(preferenceStore.getBoolean("attrition_flag",false)){
            //已经调用过了
            return;
        }

        // The host call, the flag write and the clipboard removal always run on the main thread,
        // posted there when called from elsewhere.
        if (TaskExecutor.isMainThread()) {
            // 不论命中的是否为被邀请者、只要命中就会给宿主透传自定义参数
            boolean flag = depend.processCustomParameter(jsonObject);

            //标记为已经调用过了
            preferenceStore.putBoolean("attrition_flag", true);

            // The clipboard item is removed only when the host returns true and a non-empty key
            // was given.
            if (flag && !TextUtils.isEmpty(clipKey))
                ClipboardDeepLinkHandler.getInstance().removeClipItem(clipKey, clipData);

        } else {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 不论命中的是否为被邀请者、只要命中就会给宿主透传自定义参数
                    boolean flag = depend.processCustomParameter(jsonObject);

                    //标记为已经调用过了
                    preferenceStore.putBoolean("attrition_flag", true);

                    if (flag && !TextUtils.isEmpty(clipKey))
                        ClipboardDeepLinkHandler.getInstance().removeClipItem(clipKey, clipData);
                }
            });
        }
    }
}
