/*
 * Reads text from the system clipboard, offers each text item to a named link handler, and reports
 * and dispatches the outcome. readClipboard records on a ClipOrigin how far the read got and
 * returns the clip. extractTexts turns that clip into a list of non-empty strings. matchClipboard
 * and matchFission then run those strings through the "scheme" or "fission" handler, stopping at
 * the first match, and report success or failure. One instance, built through a holder class, owns
 * the handler map and the Application used to reach the clipboard service. Most methods first call
 * PatchProxy.proxy; when that returns a non-null result, its value is used in place of the
 * method's own body.
 */
package app.optional.deeplink;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClipboardDeepLinkHandler {
    /**
     * Handed to each PatchProxy.proxy call in this class, together with a per-method string.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Application application;
    /**
     * The constructor fills this map with "scheme" and "fission". A lookup under any other name
     * returns null.
     */
    private Map<String, LinkHandler> handlers = new HashMap<>();

    /**
     * The instance is built when the JVM first initializes this nested class, which happens on the
     * first getInstance call. Whatever DeepLinkApi.getApplication() returns at that moment is kept
     * for the life of the instance.
     */
    public static class InstanceHolder {
        private InstanceHolder() {
        }

        static ClipboardDeepLinkHandler instance = new ClipboardDeepLinkHandler(DeepLinkApi.getApplication());
    }

    public static ClipboardDeepLinkHandler getInstance() {
        return InstanceHolder.instance;
    }

    private ClipboardDeepLinkHandler(Application application) {
        this.application = application;
        handlers.put("scheme", new SchemeLinkHandler());
        handlers.put("fission", new TtfissionLinkHandler());
    }

    /**
     * Returns the live map rather than a copy, so a change made through it affects every later
     * lookup.
     */
    Map<String, LinkHandler> getHandlers() {
        return handlers;
    }

    /**
     * Returns null for a null or empty name. Otherwise it returns the handler stored under that
     * exact key; for example, "fission" gives the TtfissionLinkHandler put there by the
     * constructor.
     */
    public LinkHandler getHandler(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, this, changeQuickRedirect, false,
                "71a903a86e1af2a95f7635933e2f3e3b");
        if (result != null) {
            return (LinkHandler) result.result;
        }
        if (handlers == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return handlers.get(name);
    }

    /**
     * 读取剪切板文本
     */
    public ClipData readClipboard(@NonNull ClipOrigin clipOrigin) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clipOrigin}, this, changeQuickRedirect, false,
                "e60e76c91f103a189889f51cb4736c68");
        if (result != null) {
            return (ClipData) result.result;
        }
        // When AppLinkSettings reports the app as blocked, nothing is read and the ClipOrigin
        // flags are left as the caller passed them.
        if (AppLinkSettings.isBlocked(DeepLinkApi.getApplication())) {
            return null;
        }

        try {
            ClipboardManager cmb = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb == null) {
                return null;
            }

            // The three flags are set in order, and each is set only after the previous check
            // passes. A caller can therefore tell from the ClipOrigin why null came back: for
            // example, available true with hasPrimaryClip false means there was no primary clip.
            clipOrigin.setClipboardAvailable(true);
            if (!cmb.hasPrimaryClip()) {
                return null;
            }

            clipOrigin.setHasPrimaryClip(true);
            ClipDescription primaryClipDescription = cmb.getPrimaryClipDescription();
            // Only plain-text or HTML clips pass. Any other MIME type returns null and leaves
            // hasTextContent unset.
            if (primaryClipDescription == null || !(primaryClipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || primaryClipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
                return null;
            }

            clipOrigin.setHasTextContent(true);

            return cmb.getPrimaryClip();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    /**
     * Collects each item's text in clip order, skipping null items and items whose text is null or
     * empty. A null or empty clip gives the immutable Collections.emptyList, so callers must not
     * add to the result.
     */
    public List<String> extractTexts(ClipData clipboardData) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clipboardData}, this, changeQuickRedirect, false,
                "6ca64f9e30ba90ba64e3deee6f055c76");
        if (result != null) {
            return (List<String>) result.result;
        }
        if (null != clipboardData && clipboardData.getItemCount() > 0) {
            List<String> txts = new ArrayList<>();
            for (int i = 0; i < clipboardData.getItemCount(); i++) {
                ClipData.Item item = clipboardData.getItemAt(i);
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    txts.add(item.getText().toString());
                }
            }

            return txts;
        }

        return Collections.emptyList();
    }

    /**
     * 剪切板事件传递给下游后，需要从剪切板里删除此事件对应的文本
     */
    public void removeClipItem(String clipboardText, ClipData cb) {
        // Rewrites the primary clip without each item whose text equals clipboardText; items with
        // no text are kept. Example: items "a", "b", "a" with clipboardText "a" leave a single
        // item "b" under the current clip's description.
        if (PatchProxy.proxy(new Object[]{clipboardText, cb}, this, changeQuickRedirect, false,
                "56b4ccba2c089802d955c30507114751") != null) {
            return;
        }
        if (TextUtils.isEmpty(clipboardText) || null == cb) {
            return;
        }

        ClipboardManager cmb = null;
        try {
            cmb = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        } catch (Throwable ignored) {
        }

        if (null == cmb) {
            return;
        }
        // Removal starts from the clip on the clipboard now, so texts removed since cb was read
        // stay removed.
        ClipData currentClip = cmb.getPrimaryClip();
        if (null != currentClip) {
            // The passed clip is only a fallback, used when the clipboard now holds no clip.
            cb = currentClip;
        }
        ClipData newClipData = null;
        if (cb.getItemCount() > 0) {
            List<ClipData.Item> allItems = new ArrayList<>();
            for (int idx = 0; idx < cb.getItemCount(); idx++) {
                ClipData.Item item = cb.getItemAt(idx);
                if (item != null && (item.getText() == null || !clipboardText.equals(item.getText().toString()))) {
                    allItems.add(item);
                }
            }
            if (allItems.size() > 0) {
                ClipDescription description = cb.getDescription();
                // The ClipData constructor needs a first item, so the first kept item seeds the
                // clip and the rest are appended in order.
                newClipData = new ClipData(description, allItems.get(0));
                for (int i = 1; i < allItems.size(); i++) {
                    newClipData.addItem(allItems.get(i));
                }
            }

        }

        try {
            if (newClipData != null) {
                cmb.setPrimaryClip(newClipData);
            } else if (cb.getItemCount() > 0) {
                cmb.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Overwrites the primary clip with an empty plain-text clip under an empty label. Unlike
     * readClipboard and the two setters, it makes no AppLinkSettings check.
     */
    public void clearClipboard() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "ce8a0169299c5fca157ee74008e67d2f") != null) {
            return;
        }
        try {
            ClipboardManager cmb = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the text as a new item to the current clip and writes the clip back. When there is no
     * current clip nothing is written, so this cannot start a clip. The passed Context, not the
     * stored Application, is used for both the block check and the service.
     */
    public void appendClipboardItem(Context context, CharSequence charSequence) {
        if (PatchProxy.proxy(new Object[]{context, charSequence}, this, changeQuickRedirect, false,
                "f54244651e3aab19e740b29f0163b6e2") != null) {
            return;
        }
        if (AppLinkSettings.isBlocked(context)) {
            return;
        }

        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipBoardData = cmb.getPrimaryClip();
            if (clipBoardData == null) {
                return;
            }

            clipBoardData.addItem(new ClipData.Item(charSequence));
            cmb.setPrimaryClip(clipBoardData);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Replaces the primary clip with one plain-text item under the given label, unless the context
     * is blocked.
     */
    public void setClipboardText(Context context, CharSequence label, CharSequence text) {
        if (PatchProxy.proxy(new Object[]{context, label, text}, this, changeQuickRedirect, false,
                "03d9e026decb26e87a13622ac46aa597") != null) {
            return;
        }
        if (AppLinkSettings.isBlocked(context)) {
            return;
        }

        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText(label, text));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 剪切板事件
     */
    public void processClipboard() {
        // Offers every extracted text to the "scheme" handler through handleClipboardData and
        // removes each text it accepts. Unlike matchClipboard, it does not stop at the first
        // accepted text, and it sends no report.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "f3b93854b2a79e9966917311fb91829a") != null) {
            return;
        }
        ClipOrigin clipOrigin = new ClipOrigin();
        ClipData clipboardData = readClipboard(clipOrigin);
        List<String> txts = extractTexts(clipboardData);
        if (CollectionUtils.isEmpty(txts)) {
            return;
        }

        for (String txt : txts) {
            LinkHandler handler = handlers.get("scheme");
            if (handler != null && handler.handleClipboardData(clipOrigin, txt, clipboardData)) {
                // 处理完成，从剪切板移除对应文本
                removeClipItem(txt, clipboardData);
            }
        }
    }

    /**
     * Runs checkAndReport on TaskExecutor. If it throws, the ClipOrigin as filled so far is still
     * dispatched with empty strings and no clip, so the failure reaches ClipboardLinkDispatcher.
     */
    public void checkClipboardAsync() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "3db3b55972bd427a21c64d8efa1fa180") != null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                        "4eb9cf272ad96f2d0e0bff5aa3839279") != null) {
                    return;
                }
                ClipOrigin clipOrigin = new ClipOrigin();
                try {
                    checkAndReport(clipOrigin);
                } catch (Throwable throwable) {
                    ClipboardLinkDispatcher.dispatchClipboard(clipOrigin, "", "", null);
                    throwable.printStackTrace();
                }

            }
        });
    }

    /**
     * Passes the current time as editTime, which makes matchClipboard build and send an
     * EventReporter record. checkClipboardData passes -1 instead, so the same matching runs
     * without that record.
     */
    public void checkAndReport(ClipOrigin clipOrigin) {
        if (PatchProxy.proxy(new Object[]{clipOrigin}, this, changeQuickRedirect, false,
                "ddfc8c4ae04323d4e3fd9d8a37acc5f7") != null) {
            return;
        }
        ClipData clipboardData = readClipboard(clipOrigin);
        matchClipboard(clipOrigin, System.currentTimeMillis(), clipboardData);
    }

    public void checkClipboardData(ClipOrigin clipOrigin, ClipData clipboardData) {
        if (PatchProxy.proxy(new Object[]{clipOrigin, clipboardData}, this, changeQuickRedirect, false,
                "c38e03fdfde0c92fbe8fbce810831445") != null) {
            return;
        }
        matchClipboard(clipOrigin, -1, clipboardData);
    }

    /**
     * Reports through EventReporter only when editTime is positive, with type "ttcb": code 1 on a
     * match, or 0 with an error_msg otherwise. On empty or unmatched text it also reports to
     * DevicePrintManager with an empty string and dispatches an empty result. The empty case
     * passes the clip along, while the unmatched case passes null. Example: editTime -1 skips
     * EventReporter but still does the DevicePrintManager report and the dispatch.
     */
    boolean matchClipboard(ClipOrigin clipOrigin, long editTime, ClipData clipboardData) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clipOrigin, new Long(editTime), clipboardData}, this,
                changeQuickRedirect, false, "cf86e7f8c1e0dca58d0bbaccf3e5f5ca");
        if (result != null) {
            return (Boolean) result.result;
        }
        JSONObject reportParams = null;
        List<String> txts = extractTexts(clipboardData);
        if (editTime > 0) {
            reportParams = new JSONObject();
            JsonUtils.put(reportParams, "type", "ttcb");
        }
        if (CollectionUtils.isEmpty(txts)) {
            if (reportParams != null) {
                JsonUtils.put(reportParams, "error_msg", "the content of clipboard is empty");
                EventReporter.report(0, reportParams, editTime);
            }
            DevicePrintManager.getInstance().report(DeepLinkApi.getApplication(), clipOrigin, "");
            ClipboardLinkDispatcher.dispatchClipboard(clipOrigin, "", "", clipboardData);
            return false;
        }

        boolean found = false;
        // Texts are tried in clip order, and the loop stops at the first one the scheme handler
        // accepts, so later items are not offered.
        for (String txt : txts) {
            if (matchScheme(clipOrigin, clipboardData, txt)) {
                found = true;
                break;
            }
        }

        if (found) {
            if (reportParams != null) {
                EventReporter.report(1, reportParams, editTime);
            }
        } else {
            if (reportParams != null) {
                JsonUtils.put(reportParams, "error_msg", "the content of clipboard is not matched");
                EventReporter.report(0, reportParams, editTime);
            }
            DevicePrintManager.getInstance().report(DeepLinkApi.getApplication(), clipOrigin, "");
            ClipboardLinkDispatcher.dispatchClipboard(clipOrigin, "", "", null);
        }
        return found;
    }

    /**
     * Returns false for empty text or a missing "scheme" handler. Otherwise it returns that
     * handler's handleLink result, called with the stored Application.
     */
    private boolean matchScheme(ClipOrigin clipOrigin, ClipData clipboardData, String clipboard) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clipOrigin, clipboardData, clipboard}, this,
                changeQuickRedirect, false, "9745acebda56fbdd1811a0da5839e080");
        if (result != null) {
            return (Boolean) result.result;
        }
        if (TextUtils.isEmpty(clipboard)) {
            return false;
        }
        LinkHandler handler = handlers.get("scheme");
        if (handler != null) {
            return handler.handleLink(application, clipOrigin, clipboard, clipboardData);
        }
        return false;
    }

    /**
     * Counts an empty cache, or one on which Uri.parse throws, as a match and returns true.
     * Otherwise the parsed URI is handed to DeepLinkCache.matchClipboardUri.
     */
    public boolean matchSchemeUri(ClipData clipboardData, String clipboard, String cache) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clipboardData, clipboard, cache}, this,
                changeQuickRedirect, false, "30c2045b35380ea9fcb6be43ab41db63");
        if (result != null) {
            return (Boolean) result.result;
        }
        if (TextUtils.isEmpty(cache)) {
            return true;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(cache);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return true;
        }
        return DeepLinkCache.matchClipboardUri(clipboardData, clipboard, uri);
    }

    public JSONObject parseZlinkData(String clipboard) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clipboard}, this, changeQuickRedirect, false,
                "962e40e410ba9807e246503d6804c2e4");
        if (result != null) {
            return (JSONObject) result.result;
        }
        Uri uri = null;
        if (!TextUtils.isEmpty(clipboard)) {
            uri = Uri.parse(clipboard);
        }
        String zlinkData = null;
        try {
            zlinkData = uri != null ? uri.getQueryParameter("zlink_data") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(zlinkData)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(zlinkData);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * An empty inviteCode is replaced by one found through the fission handler before posting.
     * That replacement may itself be empty, and it is posted as is.
     */
    public void saveClipboardData(String token, String inviteCode) {
        if (PatchProxy.proxy(new Object[]{token, inviteCode}, this, changeQuickRedirect, false,
                "a05e366c2f49c2dd93b76b8fb15006f2") != null) {
            return;
        }
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = resolveFissionId();
        }
        DeepLinkManager.getInstance().postInviteCode(token, inviteCode);
    }

    /**
     * Prefers the invitation code DeepLinkManager already holds, and scans the clipboard with the
     * fission handler only when that code is empty. A clipboard code equal to the user's own code
     * is replaced by "". A missing handler gives "", and an exception returns whatever value had
     * been reached. The cast throws, and is caught, if "fission" maps to another handler class.
     */
    private String resolveFissionId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "0e426b6b2364f1cae849212c458ec4a7");
        if (result != null) {
            return (String) result.result;
        }
        String fissionId = "";
        LinkHandler handler = handlers.get("fission");
        if (handler == null) {
            return fissionId;
        }
        try {
            fissionId = DeepLinkManager.getInstance().getInvitationCode();
            if (TextUtils.isEmpty(fissionId)) {
                // Gets the first text the handler accepts, or "" when none does.
                String clipboard = matchFirstText(handler);
                fissionId = ((TtfissionLinkHandler) handler).extractInvitationCode(clipboard);

                String selfCode = DeepLinkManager.getInstance().getSelfInvitationCode();
                if (selfCode != null && selfCode.equals(fissionId)) {
                    fissionId = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fissionId;
    }

    /**
     * Reads the clipboard afresh with a new ClipOrigin and returns the first text the given
     * handler accepts. It returns "" for a null handler, for no text, or for no match.
     */
    private String matchFirstText(LinkHandler handler) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{handler}, this, changeQuickRedirect, false,
                "63eb3d364f177f29275b93fa1a46aee5");
        if (result != null) {
            return (String) result.result;
        }
        if (handler == null) {
            return "";
        }
        ClipOrigin clipOrigin = new ClipOrigin();
        ClipData clipboardData = readClipboard(clipOrigin);
        List<String> txts = extractTexts(clipboardData);
        if (CollectionUtils.isEmpty(txts)) {
            return "";
        }

        for (String txt : txts) {
            if (matchHandler(handler, clipOrigin, txt, clipboardData)) {
                return txt;
            }
        }
        return "";
    }

    /**
     * Works like matchScheme but for any handler, and passes DeepLinkApi.getApplication() rather
     * than the stored Application.
     */
    private boolean matchHandler(LinkHandler handler, ClipOrigin clipOrigin, String clipboard, ClipData clipData) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{handler, clipOrigin, clipboard, clipData}, this,
                changeQuickRedirect, false, "3365768d2ea15da5606746f531e5c3ab");
        if (result != null) {
            return (Boolean) result.result;
        }
        if (handler == null || TextUtils.isEmpty(clipboard)) {
            return false;
        }
        return handler.handleLink(DeepLinkApi.getApplication(), clipOrigin, clipboard, clipData);
    }

    /**
     * Mirrors matchClipboard with type "ttfission". A text counts only if handleLink accepts it
     * and the handler then reports a non-empty matched code. On failure it makes no
     * DevicePrintManager report and no dispatch.
     */
    public boolean matchFission(ClipOrigin clipOrigin, long editTime, ClipData clipboardData) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clipOrigin, new Long(editTime), clipboardData}, this,
                changeQuickRedirect, false, "c355d0aa41db68e7c41b293efdb97b82");
        if (result != null) {
            return (Boolean) result.result;
        }
        JSONObject reportParams = null;
        List<String> txts = extractTexts(clipboardData);
        if (editTime > 0) {
            reportParams = new JSONObject();
            JsonUtils.put(reportParams, "type", "ttfission");
        }
        if (CollectionUtils.isEmpty(txts)) {
            if (reportParams != null) {
                JsonUtils.put(reportParams, "error_msg", "the content of clipboard is empty");
                EventReporter.report(0, reportParams, editTime);
            }
            return false;
        }

        boolean found = false;
        // If no "fission" handler is registered, matchHandler returns false for each text and
        // short-circuits the check, so getMatchedCode is never called on null and found stays
        // false.
        TtfissionLinkHandler handler = (TtfissionLinkHandler) getHandler("fission");
        for (String txt : txts) {
            if (matchHandler(handler, clipOrigin, txt, clipboardData) && !TextUtils.isEmpty(handler.getMatchedCode())) {
                found = true;
                break;
            }
        }

        if (found) {
            if (reportParams != null) {
                EventReporter.report(1, reportParams, editTime);
            }
        } else {
            if (reportParams != null) {
                JsonUtils.put(reportParams, "error_msg", "the content of clipboard is not matched");
                EventReporter.report(0, reportParams, editTime);
            }
        }
        return found;
    }
}
