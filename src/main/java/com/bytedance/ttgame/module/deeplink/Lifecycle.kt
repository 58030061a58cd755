/*
 * Connects the deeplink module to the framework lifecycle by keeping the init context in a shared
 * static field and then starting the registered deeplink service.
 */
package com.bytedance.ttgame.module.deeplink

import android.app.Application
import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.deeplink.api.IDeeplinkService

import sdk.base.SubModuleContext

class Lifecycle : ModuleLifecycle {

    companion object {
        // Context handed to this module when it is initialised
        @JvmField
        var moduleContext: SubModuleContext? = null

    }

    override fun onInit(subModuleContext: SubModuleContext) {
        // Assigned before the service starts, so the context is already readable through the
        // companion field during that call.
        moduleContext = subModuleContext
        val service =
            ModuleManager.getService(IDeeplinkService::class.java) as DeeplinkService
        // The context must be an Application, or the cast throws.
        service.onInit(subModuleContext.context as Application, subModuleContext.config)
    }
}
