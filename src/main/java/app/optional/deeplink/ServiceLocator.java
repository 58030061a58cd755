/*
 * Keeps a registry of service objects, grouped by the class name of the type they are registered
 * for and then by a key. The public register and get both use one default key, so through them
 * each type holds at most one service. A static block registers IExecutor.DEFAULT when the class
 * is initialized, before any call can run. Reads and writes synchronize on the registry map.
 */
package app.optional.deeplink;

import com.bytedance.ug.sdk.deeplink.interfaces.IExecutor;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;

public class ServiceLocator {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String defaultKey = "DEFAULT_KEY";
    /**
     * The outer key is Class.getName(), so two classes with the same name from different class
     * loaders share one entry.
     */
    private static final HashMap<String, HashMap<Object, ?>> registry = new HashMap<>();

    static {
        register(IExecutor.class, IExecutor.DEFAULT);
    }

    /**
     * A null class or service is ignored. Registering again for the same class replaces the
     * earlier service.
     */
    public static <T, K extends T> void register(Class<T> clazz, K service) {
        if (PatchProxy.proxy(new Object[]{clazz, service}, null, changeQuickRedirect, true,
                "74d81c3405cb067f71fa33271bc91a8d") != null) {
            return;
        }
        registerWithKey(defaultKey, clazz, service);
    }

    private static <T, K extends T> void registerWithKey(final Object key, Class<T> clazz, K service) {
        if (PatchProxy.proxy(new Object[]{key, clazz, service}, null, changeQuickRedirect, true,
                "629c3eeb3180713b824d15fe7c1b877b") != null) {
            return;
        }
        if (clazz == null || service == null) {
            return;
        }
        // Creating an inner map and putting into it happen under the same lock that getWithKey
        // takes.
        synchronized (registry) {
            String name = clazz.getName();
            HashMap map = registry.get(name);
            if (map == null) {
                map = new HashMap<>();
                registry.put(name, map);
            }
            map.put(key, service);
        }
    }

    /**
     * Returns null when nothing was registered for the class. The unchecked cast relies on
     * register accepting only a service whose type is a subtype of T.
     */
    public static <T> T get(Class<T> clazz) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clazz}, null, changeQuickRedirect, true,
                "268ff971f3c88b3b7ad64787ac505e3c");
        if (result != null) {
            return (T) result.result;
        }
        return getWithKey(clazz, defaultKey);
    }

    private static <T> T getWithKey(Class<T> clazz, final Object key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clazz, key}, null, changeQuickRedirect, true,
                "5bf33d20a2c55db30b7d74f6ffd12f67");
        if (result != null) {
            return (T) result.result;
        }
        synchronized (registry) {
            HashMap<?, T> map = (HashMap<?, T>) registry.get(clazz.getName());
            if (map != null) {
                return map.get(key);
            }
        }
        return null;
    }
}
