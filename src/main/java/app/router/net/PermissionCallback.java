package app.router.net;

/** The answer to a permission request. */
public interface PermissionCallback {
    void permissionGranted(String[] permissionNames);

    void permissionDenied(String[] permissionNames, boolean doNotAskAgain);
}
