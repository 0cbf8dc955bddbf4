// Stand-in for com.github.florent37.runtimepermission.callbacks.DeniedCallback (not served).
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface DeniedCallback {
    void onDenied(PermissionResult result);
}
