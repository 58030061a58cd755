// Stand-in for the host program: its registry of module services, filled by the host.
package com.bytedance.ttgame.framework.module.spi

import java.util.concurrent.ConcurrentHashMap

object ModuleManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> registerService(clazz: Class<T>, service: T) {
        services[clazz] = service
    }

    /** The service registered under [clazz], or null. */
    fun <T> getService(clazz: Class<T>): T? = clazz.cast(services[clazz])
}
