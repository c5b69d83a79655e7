/*
 * Receives an edited Device back from the scene dialog. It copies that device's filteredActions
 * onto every entry in the settings fragment's deviceItems whose serverId matches, ignoring letter
 * case. The multi-value callback does nothing.
 */
package cz.dratemex.ihcmarf.scenes;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Device;

class DeviceUpdateCallback implements DataRequester {

    final SceneSettingsClickListener clickListener;

    DeviceUpdateCallback(SceneSettingsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void executeWithValues(DataType dataType, Object... data) {
    }

    @Override
    public void executeWithValue(DataType dataType, Object data) {
        // The data is cast to Device without a check, so this callback must only be registered
        // where a Device is delivered.
        Device deviceTmp = (Device) data;
        for (Device deviceItem : clickListener.adapter.fragment.deviceItems) {
            if (deviceItem.serverId.equalsIgnoreCase(deviceTmp.serverId)) {
                // The assignment goes to the list element that indexOf finds for the matched item,
                // and it replaces the action list reference rather than copying it.
                clickListener.adapter.fragment.deviceItems.get(
                                clickListener.adapter.fragment.deviceItems.indexOf(deviceItem))
                        .filteredActions = deviceTmp.filteredActions;
            }
        }
    }
}
