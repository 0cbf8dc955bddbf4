// Stand-in for com.github.florent37.runtimepermission.PermissionResult (not served): which of the
// asked permissions are granted and which are not.
package com.github.florent37.runtimepermission;

import java.util.List;

public class PermissionResult {
    private final List<String> accepted;
    private final List<String> denied;

    PermissionResult(List<String> accepted, List<String> denied) {
        this.accepted = accepted;
        this.denied = denied;
    }

    public List<String> getAccepted() {
        return accepted;
    }

    public List<String> getDenied() {
        return denied;
    }

    public boolean isAccepted() {
        return denied.isEmpty();
    }
}
