// Stand-in for the hot-fix runtime: a patch for one class. No patch is ever installed here.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
