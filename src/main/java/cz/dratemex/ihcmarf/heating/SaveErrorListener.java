/*
 * Volley error callback for the schedule save. It shows a short failure toast and dismisses the
 * shared wait dialog. The loadingFinished receiver stays registered until onPause.
 */
package cz.dratemex.ihcmarf.heating;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class SaveErrorListener implements Response.ErrorListener {
    final HeatScheduleTimeActivity activity;

    SaveErrorListener(HeatScheduleTimeActivity activity) {
            this.activity = activity;
        }

        public void onErrorResponse(VolleyError error) {
            Toast.makeText(this.activity, R.string.temp_schedule_failed_save, Toast.LENGTH_SHORT).show();
            ProgressDialogManager.INSTANCE.dismiss();
        }
    }
