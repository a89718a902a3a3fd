/*
 * Dispatches ComplaintActivity permission outcomes by request code. A grant of code 1 opens the
 * album and a grant of code 2 opens the camera; a denial of either shows the matching toast. Other
 * codes are ignored, and no rationale is shown since isRationale always returns false.
 */
package com.prilavia.academy.activity;

import com.prilavia.academy.permission.PermissionProxy;

public class ComplaintActivityPermissionProxy implements PermissionProxy<ComplaintActivity> {
    @Override
    public void rationale(ComplaintActivity activity, int requestCode) {

    }

    @Override
    public boolean isRationale(int requestCode) {
        return false;
    }

    @Override
    public void allow(ComplaintActivity activity, int requestCode) {
        // Keep these cases in step with requestStoragePermission (1) and requestCameraPermission
        // (2).
        switch (requestCode){
            case 1:
                activity.pickFromAlbum();
                break;
            case 2:
                activity.openCamera();
                break;
        }
    }

    @Override
    public void deny(ComplaintActivity activity, int requestCode) {
        switch (requestCode){
            case 1:
                activity.onAlbumPermissionDenied();
                break;
            case 2:
                activity.onCameraPermissionDenied();
                break;
        }
    }
}
