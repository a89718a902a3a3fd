/*
 * Routes permission results to MainMyFragment by request code: code 1 goes to the camera callbacks
 * and code 2 to the album callbacks, for both allow and deny.
 */
package com.prilavia.academy.fragment;

import com.prilavia.academy.permission.PermissionProxy;

public class MainMyFragmentPermissionProxy implements PermissionProxy<MainMyFragment> {
    /**
     * Always false, and rationale does nothing, so no rationale step is offered.
     */
    @Override
    public boolean isRationale(int requestCode) {
        return false;
    }

    @Override
    public void allow(MainMyFragment target, int requestCode) {
        // Request codes other than 1 and 2 are ignored.
        switch (requestCode) {
            case 1:
                target.onCameraPermissionAllowed();
                break;
            case 2:
                target.onAlbumPermissionAllowed();
                break;
        }
    }

    @Override
    public void deny(MainMyFragment target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.onCameraPermissionDenied();
                break;
            case 2:
                target.onAlbumPermissionDenied();
                break;
        }
    }

    @Override
    public void rationale(MainMyFragment target, int requestCode) {
    }
}
