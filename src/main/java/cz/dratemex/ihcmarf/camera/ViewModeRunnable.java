package cz.dratemex.ihcmarf.camera;

import cz.dratemex.ihcmarf.view.MjpegView;
import cz.dratemex.ihcmarf.view.StreamType;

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
        StreamType type =
                fragment.promoMode ?
                        StreamType.classic
                        : fragment.camera.type.equals(cz.dratemex.ihcmarf.model.CameraType.DrateMex) ?
                        StreamType.dratemex
                        : fragment.camera.type.equals(cz.dratemex.ihcmarf.model.CameraType.Dahua) ?
                        StreamType.dahua
                        : StreamType.classic;
        ((MjpegView) fragment.camera.viewReference.get()).attachCamera(fragment.camera, fragment.camera.videoMode, type);

    }
}
