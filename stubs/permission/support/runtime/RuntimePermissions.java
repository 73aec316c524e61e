package permission.support.runtime;

import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Stand-in for the runtime-permission helper of permission.support.runtime (not served by any
 * registry): the callbacks an activity takes for its permission requests, on top of Android's
 * own result callback.
 */
public class RuntimePermissions {

    public interface PermissionResultCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }
}
