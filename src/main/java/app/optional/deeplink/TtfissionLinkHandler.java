/*
 * Recognises fission invitation codes and links in clipboard text. Text qualifies either by
 * starting with the ttfission prefix or by matching one of the configured regular expressions. A
 * pattern match yields an invitation code, while prefixed text has the prefix stripped and is
 * accepted only if its scheme is in the depend's scheme list. Accepted links are sent through
 * ClipboardLinkDispatcher on the main thread, and the ug_code in their zlink_data is saved as the
 * invitation code unless one is already saved. matchesCustomPattern must run before matchedCode is
 * read, and isSchemeLink fills uri as a side effect.
 */
package app.optional.deeplink;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TTFission 链接处理器
 */
public class TtfissionLinkHandler implements LinkHandler {
    
    public static final String SCHEME_PREFIX = "ttfission";
    
    /**
     * Set by isSchemeLink when a parsed link's scheme is accepted. A later miss does not clear it,
     * so it keeps the last accepted link.
     */
    private Uri uri;
    
    private String originalLink;
    
    private ClipData clipData;
    
    private String matchedCode;
    
    /**
     * Compiled patterns keyed by their source text, created on first use. A pattern that fails to
     * compile is never stored, so it is compiled again on every call.
     */
    private Map<String, Pattern> patternCache;
    
    @Override
    public int getPriority() {
        return 1;
    }
    
    /**
     * Returns true in two cases, and both keep the clipboard text and clip data on this handler. A
     * pattern match with a code saves that code as the invitation code and sends nothing on.
     * Prefixed text whose scheme is accepted saves the ug_code from the link's zlink_data and then
     * sends the link on.
     */
    @Override
    public boolean handleLink(Context context, ClipOrigin origin, String clipboardKey, 
                              ClipData clipData) {
        if (matchesCustomPattern(clipData, clipboardKey)) {
            if (!TextUtils.isEmpty(matchedCode)) {
                this.originalLink = clipboardKey;
                this.clipData = clipData;
                saveInvitationCode(matchedCode);
                return true;
            } else {
                String link = stripSchemePrefix(clipboardKey);
                if (isSchemeLink(link)) {
                    this.originalLink = clipboardKey;
                    this.clipData = clipData;
                    saveInvitationFromUri(link);
                    dispatchClipboardLink(origin, clipData, link, clipboardKey);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Unlike handleLink, this saves no invitation code. It sends the link on whenever the stripped
     * text is an accepted scheme link, whether the text passed by prefix or by a pattern.
     */
    @Override
    public boolean handleClipboardData(ClipOrigin origin, String clipboardKey, 
                                        ClipData clipData) {
        if (matchesCustomPattern(clipData, clipboardKey)) {
            String link = stripSchemePrefix(clipboardKey);
            if (isSchemeLink(link)) {
                dispatchClipboardLink(origin, clipData, link, clipboardKey);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isSchemeLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        
        Uri localUri = null;
        try {
            localUri = Uri.parse(link);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (localUri == null) {
            return false;
        }
        
        // Only a scheme listed by the depend, compared exactly and with case, is accepted. A null
        // or empty scheme list accepts nothing.
        String scheme = localUri.getScheme();
        List<String> schemes = DeepLinkApi.getDeepLinkDepend().getSchemeList();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        if (schemes != null && !schemes.isEmpty()) {
            for (String uriScheme : schemes) {
                if (scheme.equals(uriScheme)) {
                    this.uri = localUri;
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Hands the work to the fission matcher. Any exception it throws is logged and the result is
     * false.
     */
    @Override
    public boolean handleDelayedClipboard(ClipOrigin origin, long waitTime, 
                                           ClipData clipData) {
        boolean result = false;
        try {
            result = ClipboardDeepLinkHandler.getInstance().matchFission(origin, waitTime, clipData);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
    
    /**
     * 匹配自定义口令模式
     */
    private boolean matchesCustomPattern(ClipData clipData, String text) {
        // Text starting with the ttfission prefix passes at once without running any pattern.
        // Otherwise the first configured pattern with a non-empty match sets matchedCode to the
        // whole matched text and records it as a ug_code. A code matched in an earlier text is
        // cleared first.
        matchedCode = null;
        if (!TextUtils.isEmpty(text) && text.startsWith(SCHEME_PREFIX)) {
            return true;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        
        List<String> patterns = AppLinkSettings.getPatternList(DeepLinkApi.getApplication());
        if (!CollectionUtils.isEmpty(patterns)) {
            if (patternCache == null) {
                patternCache = new HashMap<>();
            }
            // An exception from one pattern, such as a syntax error on compile, is logged and the
            // next pattern is tried.
            for (String pattern : patterns) {
                Pattern currentPattern = patternCache.get(pattern);
                try {
                    if (currentPattern == null) {
                        currentPattern = Pattern.compile(pattern);
                        patternCache.put(pattern, currentPattern);
                    }
                    Matcher matcher = currentPattern.matcher(text);
                    if (matcher.find()) {
                        String code = matcher.group();
                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        matchedCode = code;
                        recordUgCode(clipData, text, code);
                        return true;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return false;
    }
    
    /**
     * 从聚合链接中提取邀请码数据
     */
    public String extractInvitationCode(String text) {
        // Returns an empty string for empty input. Otherwise it returns the ug_code read from the
        // zlink_data query parameter of the link after the prefix is stripped.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        
        String schemeUrl = stripSchemePrefix(text);
        
        Uri localUri = TextUtils.isEmpty(schemeUrl) ? null : Uri.parse(schemeUrl);
        String zlinkData = null;
        try {
            zlinkData = localUri != null ? localUri.getQueryParameter("zlink_data") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseUgCode(zlinkData);
    }
    
    /**
     * 从 URI 保存邀请码
     */
    void saveInvitationFromUri(String invitationUrl) {
        // Nothing is saved when the link has no zlink_data or its JSON has no ug_code.
        Uri localUri = TextUtils.isEmpty(invitationUrl) ? null : Uri.parse(invitationUrl);
        String zlinkData = null;
        try {
            zlinkData = localUri != null ? localUri.getQueryParameter("zlink_data") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String invitationCode = parseUgCode(zlinkData);
        if (TextUtils.isEmpty(invitationCode)) {
            return;
        }
        saveInvitationCode(invitationCode);
    }
    
    /**
     * 保存邀请码到存储
     */
    void saveInvitationCode(String code) {
        // The first code saved is kept, and the user's own code is never saved. For example, with
        // no saved invitation_code and self_invitation_code A1, saving B2 stores B2, a later C3
        // leaves B2 in place, and saving A1 changes nothing.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        PreferenceStore store = PreferenceStore.get(DeepLinkApi.getApplication());
        if (store == null) {
            return;
        }
        
        String oldCode = store.getString("invitation_code", "");
        String selfCode = store.getString("self_invitation_code", "");
        if (selfCode.equals(code)) {
            return;
        }
        if (TextUtils.isEmpty(oldCode)) {
            store.putString("invitation_code", code);
        }
    }
    
    /**
     * 解析 ug_code
     */
    String parseUgCode(String zlinkData) {
        // Null or empty input is returned as it is, so the result can be null. Otherwise the
        // ug_code field of the parsed JSON is read, and a parse failure is logged before that
        // lookup.
        if (TextUtils.isEmpty(zlinkData)) {
            return zlinkData;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(zlinkData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonUtils.getString(json, "ug_code");
    }
    
    /**
     * 去除 Scheme 前缀
     */
    public String stripSchemePrefix(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return ClipCodeParser.stripPrefix(text, SCHEME_PREFIX);
    }
    
    /**
     * 记录 ug_code
     */
    private void recordUgCode(ClipData clipData, String clipboardKey, String invitationCode) {
        if (TextUtils.isEmpty(invitationCode)) {
            return;
        }
        // The deep-link manager receives the clip data and the raw text together with an object
        // holding the code under ug_code and an empty extra object.
        JSONObject zlinkInfo = new JSONObject();
        JsonUtils.put(zlinkInfo, "ug_code", invitationCode);
        JsonUtils.put(zlinkInfo, "extra", new JSONObject());
        DeepLinkManager.getInstance().processUgCode(clipData, clipboardKey, zlinkInfo);
    }
    
    /**
     * Does nothing for an empty link or key, or when no depend is registered. Otherwise the
     * handling runs on the main thread.
     */
    void dispatchClipboardLink(final ClipOrigin origin, final ClipData clipData, 
                                        final String link, final String clipboardKey) {
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(clipboardKey)) {
            return;
        }
        if (DeepLinkDependHolder.getDepend() == null) {
            return;
        }
        if (TaskExecutor.isMainThread()) {
            handleClipboardLink(origin, clipData, link, clipboardKey);
        } else {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleClipboardLink(origin, clipData, link, clipboardKey);
                }
            });
        }
    }
    
    private void handleClipboardLink(ClipOrigin origin, ClipData clipData,
                                      String link, String clipboardKey) {
        // When matchSchemeUri reports a match, null goes to dispatchClipboard in place of the
        // link, so the depend's dealWithClipboard receives null as its key. The clipboard text
        // fills the parameter named clipboardText. The zlink data is parsed and passed to the
        // manager whether or not there was a match.
        boolean matched = ClipboardDeepLinkHandler.getInstance()
                .matchSchemeUri(clipData, clipboardKey, link);
        String reportUrl = link;
        if (matched) {
            reportUrl = null;
        }
        ClipboardLinkDispatcher.dispatchClipboard(origin, reportUrl, clipboardKey, clipData);
        
        JSONObject dataInfo = ClipboardDeepLinkHandler.getInstance().parseZlinkData(link);
        DeepLinkManager.getInstance().processUgCode(clipData, clipboardKey, dataInfo);
    }
    
    public Uri getUri() {
        return uri;
    }
    
    public void setUri(Uri uri) {
        this.uri = uri;
    }
    
    public String getOriginalLink() {
        return originalLink;
    }
    
    public void setOriginalLink(String originalLink) {
        this.originalLink = originalLink;
    }
    
    public ClipData getClipData() {
        return clipData;
    }
    
    public void setClipData(ClipData clipData) {
        this.clipData = clipData;
    }
    
    public String getMatchedCode() {
        return matchedCode;
    }
    
    public void setMatchedCode(String code) {
        this.matchedCode = code;
    }
}
