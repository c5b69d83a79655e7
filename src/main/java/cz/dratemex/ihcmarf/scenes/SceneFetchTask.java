/*
 * Starts the request that loads one scene's details. It first records the scene key on the
 * fragment and then asks the shared Volley queue for "/api/scenes/<key>" on the scene's owner
 * host, with the fragment handling both success and error.
 */
package cz.dratemex.ihcmarf.scenes;

import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.network.VolleyQueue;

class SceneFetchTask implements Runnable {
    final FragScenes fragment;
    final Scene scene;
    final FragScenes listener;

    SceneFetchTask(FragScenes fragment, Scene scene, FragScenes listener) {
        this.fragment = fragment;
        this.scene = scene;
        this.listener = listener;
    }

    @Override
    public void run() {
        fragment.sceneName = scene.key;
        String owner = scene.owner;
        String uri = "http://" + owner.substring(0, owner.lastIndexOf(":80")) + "/api/scenes/" + scene.key;
        VolleyQueue.INSTANCE.sendRequest(
                3,
                null,
                uri,
                listener,
                listener
        );
    }
}
