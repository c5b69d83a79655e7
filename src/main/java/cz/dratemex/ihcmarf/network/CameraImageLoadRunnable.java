/*
 * Loads a camera's bitmap through the owning ImageLoader off the UI thread. It posts the result,
 * which may be null, to the handler, and the handler applies it on its own thread.
 */
package cz.dratemex.ihcmarf.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cz.dratemex.ihcmarf.model.Camera;

/**
 * Runnable pro nahrávání obrázku na pozadí z kamery.
 */

class CameraImageLoadRunnable implements Runnable {
    final ImageLoader owner;
    final Camera camera;
    final Handler handler;

    CameraImageLoadRunnable(ImageLoader imageLoader, Camera camera, Handler handler) {
        this.owner = imageLoader;
        this.camera = camera;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bitmap bitmap = owner.loadBitmap(this.camera);
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.obj = bitmap;
        this.handler.sendMessage(message);
    }
}
