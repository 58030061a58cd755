// Stand-in for the hot-fix runtime. With no patch installed, proxy returns null and the calling
// method's own body runs.
package com.meituan.robust;

public class PatchProxy {

    public static PatchProxyResult proxy(Object[] args, Object target, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        return null;
    }
}
