// Stand-in for com.github.florent37.runtimepermission.RuntimePermission (not served): asks through
// the fragment and answers accepted or denied from the real permission state.
package com.github.florent37.runtimepermission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermission {
    private static final String TAG = "runtime_permission_request";
    private static final int REQUEST_CODE = 23;

    private final Fragment fragment;
    private final String[] permissions;
    private AcceptedCallback acceptedCallback;
    private DeniedCallback deniedCallback;

    private RuntimePermission(Fragment fragment, String[] permissions) {
        this.fragment = fragment;
        this.permissions = permissions;
    }

    public static RuntimePermission askPermission(Fragment fragment, String... permissions) {
        return new RuntimePermission(fragment, permissions);
    }

    public RuntimePermission onAccepted(AcceptedCallback callback) {
        acceptedCallback = callback;
        return this;
    }

    public RuntimePermission onDenied(DeniedCallback callback) {
        deniedCallback = callback;
        return this;
    }

    public void ask() {
        // With no permissions passed, both lists stay empty, so the request counts as accepted and
        // onAccepted runs at once. The library instead asks for the permissions declared in the
        // manifest when none are named.
        PermissionResult result = currentResult();
        if (result.isAccepted()) {
            answer(result);
            return;
        }
        RequestFragment request = new RequestFragment();
        request.owner = this;
        fragment.getChildFragmentManager().beginTransaction().add(request, TAG).commitNowAllowingStateLoss();
        request.requestPermissions(permissions, REQUEST_CODE);
    }

    private PermissionResult currentResult() {
        List<String> accepted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                    == PackageManager.PERMISSION_GRANTED;
            (granted ? accepted : denied).add(permission);
        }
        return new PermissionResult(accepted, denied);
    }

    private void answer(PermissionResult result) {
        if (result.isAccepted()) {
            if (acceptedCallback != null) acceptedCallback.onAccepted(result);
        } else if (deniedCallback != null) {
            deniedCallback.onDenied(result);
        }
    }

    /** Headless fragment that receives the system's answer to the request. */
    public static class RequestFragment extends Fragment {
        RuntimePermission owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode == REQUEST_CODE && owner != null && owner.fragment.isAdded()) {
                owner.answer(owner.currentResult());
            }
        }
    }
}
