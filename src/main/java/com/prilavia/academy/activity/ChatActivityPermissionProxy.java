/*
 * Routes the outcome of a ChatActivity permission request back to the activity by request code. On
 * a grant, codes 1 to 4 start voice recording, the camera, the call dialog or the album. On a
 * denial, the same codes call the matching deny handler. Other codes are ignored, and no rationale
 * is ever shown because isRationale always returns false.
 */
package com.prilavia.academy.activity;

import com.prilavia.academy.permission.PermissionProxy;

public class ChatActivityPermissionProxy implements PermissionProxy<ChatActivity> {
    @Override
    public void rationale(ChatActivity activity, int requestCode) {

    }

    @Override
    public boolean isRationale(int requestCode) {
        return false;
    }

    @Override
    public void allow(ChatActivity activity, int requestCode) {
        // These codes must match the ones ChatActivity uses when it requests each permission; a
        // code with no case here is dropped without any call.
        switch (requestCode){
            case 1:
                activity.startVoiceRecording();
                break;
            case 2:
                activity.openCamera();
                break;
            case 3:
                activity.startCallDialog();
                break;
            case 4:
                activity.openAlbum();
                break;
        }
    }

    @Override
    public void deny(ChatActivity activity, int requestCode) {
        switch (requestCode){
            case 1:
                activity.onAudioPermissionDeny();
                break;
            case 2:
                activity.onCameraPermissionDeny();
                break;
            case 3:
                activity.onCallPermissionDeny();
                break;
            case 4:
                activity.onAlbumPermissionDeny();
                break;
        }
    }
}
