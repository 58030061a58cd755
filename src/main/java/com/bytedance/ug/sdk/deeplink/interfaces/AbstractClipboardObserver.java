package com.bytedance.ug.sdk.deeplink.interfaces;

import android.content.ClipData;

/**
 * Told of each clip that the SDK checks.
 */
public abstract class AbstractClipboardObserver {

    /**
     * @param clipData the clip, null when none could be read
     * @param readTime how long reading it took, in milliseconds
     */
    public abstract void onClipboardChecked(ClipData clipData, long readTime);
}
