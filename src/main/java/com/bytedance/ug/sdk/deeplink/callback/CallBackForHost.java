/*
 * A host-side privacy gate that the SDK consults on demand; it holds no state of its own.
 */
package com.bytedance.ug.sdk.deeplink.callback;

/**
 * Tells whether the user has confirmed the privacy policy, before the clipboard is read.
 */
public interface CallBackForHost {

    boolean isConfirmedPrivacy();
}
