package com.tencent.liteav.trtc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the camera or the microphone on the page's behalf. The modes are the request codes the
 * components handle in onRequestPermissionsResult.
 */
public class TXPermissionUtils {
    private static final int RESULT_CODE_STARTCAMERA = 1;
    private static final int RESULT_CODE_STARTAUDIO = 2;

    /**
     * A permission already granted is not asked again; any other mode asks for nothing.
     */
    public static void checkPermission(Activity activity, int mode) {
        String permission;
        switch (mode) {
            case RESULT_CODE_STARTCAMERA:
                permission = Manifest.permission.CAMERA;
                break;
            case RESULT_CODE_STARTAUDIO:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            default:
                return;
        }
        // A granted permission is not requested, so no onRequestPermissionsResult follows; the
        // caller has to go on without one.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The mode is the request code, so results come back with 1 for the camera and 2 for
            // the microphone.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, mode);
        }
    }
}
