/*
 * Implemented by the host activity; BaseCameraFragment passes every camera command URL and
 * credentials here.
 */
package cz.dratemex.ihcmarf.camera;

public interface PtzCommandListener {
    public void sendCommand(String command, String user, String pass);
}
