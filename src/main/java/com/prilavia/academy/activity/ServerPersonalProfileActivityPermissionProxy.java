/*
 * Routes permission outcomes for ServerPersonalProfileActivity by request code: on allow, 1 opens
 * the camera and 2 the album; on deny, each code calls its matching toast handler. Other codes do
 * nothing, rationale is empty, and isRationale always returns false.
 */
package com.prilavia.academy.activity;

import com.prilavia.academy.permission.PermissionProxy;

public class ServerPersonalProfileActivityPermissionProxy implements PermissionProxy<ServerPersonalProfileActivity> {
    @Override
    public void rationale(ServerPersonalProfileActivity target, int requestCode) {

    }

    @Override
    public void allow(ServerPersonalProfileActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.openCamera();
                break;
            case 2:
                target.openAlbum();
                break;
        }
    }

    @Override
    public void deny(ServerPersonalProfileActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.onCameraDenied();
                break;
            case 2:
                target.onAlbumDenied();
                break;
        }
    }

    @Override
    public boolean isRationale(int requestCode) {
        return false;
    }
}
