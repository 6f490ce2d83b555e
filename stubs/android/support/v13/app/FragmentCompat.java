// Stand-in for FragmentCompat of the support-v13 library (com.android.support:support-v13), which
// is not served. From API 23 it hands runtime permission calls to the framework Fragment, which
// answers through Fragment.onRequestPermissionsResult; before API 23 permissions are granted at
// install, so there is nothing to ask.
package android.support.v13.app;

import android.app.Fragment;
import android.os.Build;

public class FragmentCompat {
    private FragmentCompat() {
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return Build.VERSION.SDK_INT >= 23 && fragment.shouldShowRequestPermissionRationale(permission);
    }
}
