/*
 * Routes permission results for ApplyToServantActivity by request code. Code 1 goes to takePhoto
 * when granted and to onCameraPermissionDenied when refused; code 2 goes to openAlbum or
 * onAlbumPermissionDenied. Other codes are ignored, isRationale returns false for every code and
 * rationale does nothing.
 */
package com.prilavia.academy.activity;

import com.prilavia.academy.permission.PermissionProxy;

public class ApplyToServantActivityPermissionProxy implements PermissionProxy<ApplyToServantActivity> {

    @Override
    public void allow(ApplyToServantActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.takePhoto();
                break;
            case 2:
                target.openAlbum();
                break;
        }
    }

    @Override
    public void deny(ApplyToServantActivity target, int requestCode) {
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
    public void rationale(ApplyToServantActivity target, int requestCode) {

    }

    @Override
    public boolean isRationale(int requestCode) {
        return false;
    }
}
