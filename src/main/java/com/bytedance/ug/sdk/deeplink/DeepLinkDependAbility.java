/*
 * Holds what DeepLinkApi.init receives and is filled only through the nested Builder. Each
 * with-method sets one field on the single instance that the Builder creates up front, and build
 * returns that same instance. Fields that are never set read as null, and autoCheck as false.
 * withService is the exception: it stores nothing here and registers with ServiceLocator at the
 * moment it is called.
 */
package com.bytedance.ug.sdk.deeplink;

import android.app.Application;

import com.bytedance.ug.sdk.deeplink.fission.CallbackForFission;

import app.optional.deeplink.ServiceLocator;

import java.util.List;

/**
 * Everything DeepLinkApi.init is given, built once through its Builder.
 */
public class DeepLinkDependAbility {
    private Application application;
    /**
     * False unless withAutoCheck(true) is called.
     */
    private boolean autoCheck;
    private IDeepLinkDepend deepLinkDepend;
    private CallBackForAppLink callBackForAppLink;
    private CallbackForFission callbackForFission;
    /**
     * In AutoCheckTest, an activity named here does not start the automatic clipboard check when
     * it comes to the front.
     */
    private List<String> forbiddenActivityList;

    /**
     * Private, so instances come only from Builder.
     */
    private DeepLinkDependAbility() {
    }

    public Application getApplication() {
        return application;
    }

    public boolean getAutoCheck() {
        return autoCheck;
    }

    public IDeepLinkDepend getDeepLinkDepend() {
        return deepLinkDepend;
    }

    public CallBackForAppLink getCallBackForAppLink() {
        return callBackForAppLink;
    }

    public CallbackForFission getCallbackForFission() {
        return callbackForFission;
    }

    public List<String> getForbiddenActivityList() {
        return forbiddenActivityList;
    }

    public static class Builder {
        /**
         * Created with the Builder and handed out by build, so a with-call made after build still
         * changes the object already returned.
         */
        private final DeepLinkDependAbility ability = new DeepLinkDependAbility();

        public Builder withApplication(Application application) {
            ability.application = application;
            return this;
        }

        public Builder withAutoCheck(boolean autoCheck) {
            ability.autoCheck = autoCheck;
            return this;
        }

        public Builder withDeepLinkDepend(IDeepLinkDepend depend) {
            ability.deepLinkDepend = depend;
            return this;
        }

        /**
         * Registers the service with ServiceLocator at once, where the SDK looks it up.
         */
        public <T> Builder withService(Class<T> clazz, T service) {
            // Nothing is kept in ability, so the registration holds even if build is never called.
            ServiceLocator.register(clazz, service);
            return this;
        }

        public Builder withCallBackForAppLink(CallBackForAppLink callback) {
            ability.callBackForAppLink = callback;
            return this;
        }

        public Builder withCallbackForFission(CallbackForFission callback) {
            ability.callbackForFission = callback;
            return this;
        }

        public Builder withForbiddenActivityList(List<String> activities) {
            ability.forbiddenActivityList = activities;
            return this;
        }

        public DeepLinkDependAbility build() {
            // Checks nothing: a missing application or deepLinkDepend comes back as null from its
            // getter.
            return ability;
        }
    }
}
