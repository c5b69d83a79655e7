/*
 * Pairs one device Parameter with the value chosen for it in a scene, and keeps a reference to the
 * editing fragment.
 */
package cz.dratemex.ihcmarf.scenes;

import cz.dratemex.ihcmarf.model.Parameter;

import java.io.Serializable;

public class DeviceActionItem implements Serializable {

    public Parameter action;
    public Object value;
    final SceneSettingsFragment fragment;

    public DeviceActionItem(SceneSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
