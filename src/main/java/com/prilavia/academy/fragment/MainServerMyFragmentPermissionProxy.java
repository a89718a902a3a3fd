/*
 * Routes permission results to MainServerMyFragment by request code: code 1 reaches the camera
 * callbacks and code 2 the album callbacks, with allow calling the ...Allow methods and deny the
 * ...Denied ones.
 */
package com.prilavia.academy.fragment;

import com.prilavia.academy.permission.PermissionProxy;

public class MainServerMyFragmentPermissionProxy implements PermissionProxy<MainServerMyFragment> {
    /**
     * Always false, and rationale is empty, so no rationale step is offered.
     */
    @Override
    public boolean isRationale(int requestCode) {
        return false;
    }

    @Override
    public void allow(MainServerMyFragment target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.onCameraPermissionAllow();
                break;
            case 2:
                target.onAlbumPermissionAllow();
                break;
        }
    }

    @Override
    public void deny(MainServerMyFragment target, int requestCode) {
        // Request codes other than 1 and 2 are ignored here and in allow.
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
    public void rationale(MainServerMyFragment target, int requestCode) {

    }
}
