/*
 * The module's app-link callback: the hosts taken as app links, and the schema each one resolves
 * to.
 */
package com.bytedance.ttgame.module.deeplink.api.callback;

import java.util.List;

public interface TTCallBackForAppLink {

    boolean dealWithSchema(String schema);

    List<String> getHostList();
}
