package cz.dratemex.ihcmarf.camera;

import cz.dratemex.ihcmarf.view.MjpegView;
import cz.dratemex.ihcmarf.view.CameraType;

class ViewModeRunnable implements Runnable
{
    final FragSingleCamera fragment;

    ViewModeRunnable(FragSingleCamera fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // promoMode forces the classic stream for any camera type. Otherwise DrateMex and Dahua get
        // their own types and every other type gets classic. camera.type must be non-null when
        // promoMode is off.
        CameraType type =
                fragment.promoMode ?
                        CameraType.classic
                        : fragment.camera.type.equals(cz.dratemex.ihcmarf.model.CameraType.DrateMex) ?
                        CameraType.dratemex
                        : fragment.camera.type.equals(cz.dratemex.ihcmarf.model.CameraType.Dahua) ?
                        CameraType.dahua
                        : CameraType.classic;
        ((MjpegView) fragment.camera.viewRef.get()).attachCamera(fragment.camera, fragment.camera.videoMode, type);

    }
}
