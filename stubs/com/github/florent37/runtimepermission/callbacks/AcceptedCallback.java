// Stand-in for com.github.florent37.runtimepermission.callbacks.AcceptedCallback (not served).
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface AcceptedCallback {
    void onAccepted(PermissionResult result);
}
