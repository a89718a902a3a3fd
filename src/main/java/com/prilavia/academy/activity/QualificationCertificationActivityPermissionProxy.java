/*
 * Maps each permission request code for QualificationCertificationActivity to a handler: code 1
 * goes to the album methods and code 2 to the camera methods; other codes do nothing.
 */
package com.prilavia.academy.activity;

import com.prilavia.academy.permission.PermissionProxy;

public class QualificationCertificationActivityPermissionProxy implements PermissionProxy<QualificationCertificationActivity> {
    @Override
    public void allow(QualificationCertificationActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.openAlbum();
                break;
            case 2:
                target.openCamera();
                break;
        }
    }

    @Override
    public void deny(QualificationCertificationActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.onAlbumPermissionDenied();
                break;
            case 2:
                target.onCameraPermissionDenied();
                break;
        }
    }

    @Override
    public void rationale(QualificationCertificationActivity target, int requestCode) {

    }

    @Override
    public boolean isRationale(int requestCode) {
        return false;
    }
}
