/*
 * Callback that is handed a Room model once that model has been loaded.
 */
package cz.dratemex.ihcmarf.dispatch;

import cz.dratemex.ihcmarf.model.Room;

public interface ModelCallback {
    void onModelLoaded(Room model);
}
