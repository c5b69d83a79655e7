/*
 * Runs five seconds after the device save loop, posted through a Handler. It restarts the web
 * socket service that was stopped before saving, asks RequestService for a fresh device list and
 * closes the progress dialog shown when saving began.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.mitalor.log.Logger;

class RestartServicesTask implements Runnable {
    final AddDeviceClickListener addDeviceClick;

    RestartServicesTask(AddDeviceClickListener addDeviceClick) {
        this.addDeviceClick = addDeviceClick;
    }

    @Override
    public void run() {
        Logger.info(getClass(), "SAVE END");
        addDeviceClick.activity.startService(new Intent(addDeviceClick.activity, WebSocketService.class));
        addDeviceClick.activity.startService(new Intent(addDeviceClick.activity, RequestService.class).putExtra("requestType", RequestType.devices));
        ProgressDialogManager.INSTANCE.dismiss();
    }
}
