/*
 * Screen showing a grid of shop categories, built from the elkoEshop string array and nine
 * drawables that are both handed to EshopAdapter, with a back control that closes the screen.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.EshopAdapter;

public class EshopActivity extends BaseConnectedActivity {
    private GridView eshopGrid;
    private EshopAdapter eshopAdapter;
    private String[] eshopNames;
    private int[] eshopIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eshop);

        eshopNames = getResources().getStringArray(R.array.elkoEshop);
        // Nine drawables, passed to EshopAdapter together with the names array.
        eshopIcons = new int[]{R.drawable.ovladace, R.drawable.systemove_prvky, R.drawable.stmivace, R.drawable.spinace,
                R.drawable.regulace_teploty, R.drawable.osvetleni, R.drawable.monitorovaci_prvky, R.drawable.rf_sety, R.drawable.prislusenstvi};
        eshopGrid = (GridView) findViewById(R.id.eshopList);
        eshopAdapter = new EshopAdapter(this, eshopNames, eshopIcons);
        eshopGrid.setAdapter(eshopAdapter);
        setLeftBackButton(R.string.back);
    }

    /**
     * Only a click on the controlBoxLeft view does anything: it finishes the activity, and every
     * other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                finish();
        }
    }
}
