// Stand-in for the host program: the start hook that it calls on each module it loads.
package com.bytedance.ttgame.framework.module.spi;

import sdk.base.SubModuleContext;

public interface ModuleLifecycle {

    void onInit(SubModuleContext subModuleContext);
}
