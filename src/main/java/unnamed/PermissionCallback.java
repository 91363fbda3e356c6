package unnamed;

/**
 * The answer to a runtime permission request (CallDialer.requestPermissions).
 */
public interface PermissionCallback {

    void onPermissionGranted(String[] grantedPermissions);

    void onDenied(String[] deniedPermissions);
}
