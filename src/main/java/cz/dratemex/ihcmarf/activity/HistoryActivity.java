/*
 * Plain activity that only inflates the activity_history layout in onCreate and has no other
 * behavior of its own.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.os.Bundle;

import cz.dratemex.ihc_marfpromo.R;

public class HistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
    }
}
