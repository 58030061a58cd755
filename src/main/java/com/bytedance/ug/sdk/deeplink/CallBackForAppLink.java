/*
 * AppLinkTest shows that links on listed hosts reach dealWithSchema, while links on other hosts
 * get a failure report and no call.
 */
package com.bytedance.ug.sdk.deeplink;

import java.util.List;

/**
 * Receives the schema of an app link, and names the hosts whose links are app links.
 */
public interface CallBackForAppLink {

    boolean dealWithSchema(String schema);

    List<String> getHostList();
}
