// Stand-in for the hot-fix runtime: what a patched method returns in place of its body.
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;
}
