package app.optional.deeplink;

import android.content.ClipData;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;
import com.bytedance.ug.sdk.deeplink.interfaces.AbstractClipboardObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks clipboard content: hands each clip to the observers, the scheme match and the fission
 * match.
 */
public class ClipboardChecker {
    private static final CopyOnWriteArrayList<AbstractClipboardObserver> observers = new CopyOnWriteArrayList<>();

    private ClipboardChecker() {
    }

    public static void registerObserver(AbstractClipboardObserver observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    /**
     * The automatic check when the app comes to the front: after the depend's delay, reads the
     * clipboard on the main thread, with a foreground origin, and checks it.
     */
    public static void check() {
        IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        long delay = depend == null ? 0 : depend.delayMillis();
        DeepLinkApi.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipOrigin origin = new ClipOrigin();
                origin.setForeground(true);
                long start = System.currentTimeMillis();
                ClipData data = ClipboardDeepLinkHandler.getInstance().readClipboard(origin);
                checkClipData(origin, data, System.currentTimeMillis() - start);
            }
        }, delay);
    }

    /**
     * @param readTime how long reading the clip took; the match reports time from the read's start
     */
    public static void checkClipData(ClipOrigin origin, ClipData data, long readTime) {
        for (AbstractClipboardObserver observer : observers) {
            observer.onClipboardChecked(data, readTime);
        }
        LinkHandler handler = ClipboardDeepLinkHandler.getInstance().getHandler("scheme");
        if (handler != null) {
            handler.handleDelayedClipboard(origin, System.currentTimeMillis() - readTime, data);
        }
        DeepLinkManager.getInstance().onFissionClip(origin, data);
    }
}
