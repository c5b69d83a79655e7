/*
 * Handles a failed Volley save request on the schedule screen by showing a short failure toast (0
 * is Toast.LENGTH_SHORT) and dismissing the shared progress dialog, so the screen is not left
 * blocked.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class SaveErrorListener implements com.android.volley.Response.ErrorListener
{
  final DeviceScheduleTimeActivity activity;
  
  SaveErrorListener(DeviceScheduleTimeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onErrorResponse(com.android.volley.VolleyError error)
  {
    Toast.makeText(activity, R.string.device_schedule_dialog_failed_save, 0).show();
    ProgressDialogManager.INSTANCE.dismiss();
  }
}
