/*
 * Runs on the thread its Handler is bound to and applies a finished camera image load to an
 * ImageView. It does so only if the loader's viewCameras map still pairs that view with the same
 * camera, so a reused view never shows another camera's picture.
 */
package cz.dratemex.ihcmarf.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cz.dratemex.ihcmarf.model.Camera;

/**
 * Handler, který nastaví načtený obrázek z kamery do ImageView, pokud je view stále
 * přiřazené stejné kameře.
 */
class CameraImageHandler extends Handler {
    final ImageLoader owner;
    final ImageView imageView;
    final Camera camera;

    CameraImageHandler(ImageLoader imageLoader, ImageView imageView, Camera camera) {
        owner = imageLoader;
        this.imageView = imageView;
        this.camera = camera;
    }

    @Override
    public void handleMessage(Message msg) {
        // The map is read at delivery time, so a reassignment made while the load was running is
        // respected.
        Camera cam = (Camera) owner.viewCameras.get(this.imageView);
        if (cam != null && cam.equals(camera)) {
            if (msg.obj != null) {
                this.imageView.setImageBitmap((Bitmap) msg.obj);
            } else {
                // A null bitmap, meaning the load failed, shows the loader's placeholder instead.
                this.imageView.setImageBitmap(owner.placeholder);
            }
        }
    }
}
