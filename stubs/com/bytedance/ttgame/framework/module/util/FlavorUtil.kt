// Stand-in for the host program's build flavor: the run sets it as the system property
// "sdk.flavor" ("cn" for the CN flavor).
package com.bytedance.ttgame.framework.module.util

fun isCnFlavor(): Boolean = "cn" == System.getProperty("sdk.flavor")
