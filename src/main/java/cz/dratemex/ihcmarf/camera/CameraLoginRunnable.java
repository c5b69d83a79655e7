/*
 * Connects to a camera through FosSdkJNI and reports the outcome to FragSingleCamera. It creates
 * an SDK handle from the camera's address and credentials and stores it in the shared
 * CameraSdkState; a positive handle leads to Login, whose result goes into fragment.selectedIndex.
 * Result 0 posts message 22, then opens video and starts rtspView; any other result posts message
 * 12. Both messages carry the login result in arg1.
 */
package cz.dratemex.ihcmarf.camera;

import android.os.Message;
import android.util.Log;

import com.fos.sdk.FosSdkJNI;

import cz.dratemex.ihcmarf.model.CameraSdkState;

class CameraLoginRunnable implements Runnable
{
    final FragSingleCamera fragment;

    CameraLoginRunnable(FragSingleCamera fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        CameraSdkState.handle = FosSdkJNI.Create2(fragment.camera.address,
                fragment.camera.address, "FOSCAM_UID_PLACEHOLDER",
                fragment.camera.user, fragment.camera.password, 88, 88, 88,
                88, "", 0, 1);

        // A handle of 0 or below means creation failed; then nothing is posted to the handler,
        // only logged.
        if (CameraSdkState.handle > 0) {

            fragment.selectedIndex = FosSdkJNI.Login(CameraSdkState.handle,
                    fragment.lastKnownIndex, 3000);

            Log.i("dev", "Login State == " + fragment.selectedIndex
                    + "privileg == " + String.valueOf(fragment.lastKnownIndex));

            switch (fragment.selectedIndex) {
                case 0:
                    // Success is posted before OpenVideo runs, so the handler learns of the login
                    // before the video state is known.
                    Message msg = fragment.handler.obtainMessage(22);
                    msg.arg1 = fragment.selectedIndex;
                    fragment.handler.sendMessage(msg);
                    CameraSdkState.openVideoState = FosSdkJNI
                            .OpenVideo(CameraSdkState.handle, 0, 1000);
                    Log.i("dev", "OPEN_VIDEO_STATE------->"
                            + CameraSdkState.openVideoState);
                    // rtspView is started only when OpenVideo returns 0.
                    if (CameraSdkState.openVideoState == 0) {
                        CameraSdkState.videoOpened = true;
                        fragment.rtspView.start();
                    }
                    Log.i("dev", "OPEN_VIDEO_STATE------->"
                            + CameraSdkState.openVideoState);
                    break;
                default:
                    Message errorMsg = fragment.handler
                            .obtainMessage(12);
                    errorMsg.arg1 = fragment.selectedIndex;
                    fragment.handler.sendMessage(errorMsg);
                    break;
            }
        } else
            Log.i("sdk", "create failed!");
    }
}
