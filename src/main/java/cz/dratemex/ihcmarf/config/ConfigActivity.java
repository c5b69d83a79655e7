/*
 * Reuses the settings layout to show four fixed names and opens one settings activity for each
 * tapped row. Positions map to screens only through the switch, so the names array and the cases
 * must stay in the same order.
 */
package cz.dratemex.ihcmarf.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseActivity;
import cz.dratemex.ihcmarf.activity.IrControllerSettingsActivity;
import cz.dratemex.ihcmarf.camera.CameraSettingsActivity;
import cz.dratemex.ihcmarf.heating.HeatSettingActivity;
import cz.dratemex.ihcmarf.weather.WeatherSettingsActivity;

/**
 * Configuration: lists the heating, weather, camera and IR remote settings screens.
 */
public class ConfigActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private ListView settingsList;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);
		// Heating and cameras come from string resources; the other two names are fixed English
		// text.
		final String[] names = new String[] { this.getString(R.string.heating), "Weather", this.getString(R.string.cameras), "IR remotes" };
		this.settingsList = (ListView)this.findViewById(R.id.settingsList);
		this.settingsList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_settings, R.id.itemSettingsText, names));
		this.settingsList.setOnItemClickListener(this);
		// Sets the text, the back_btn icon and this activity as the left box's listener.
		this.setLeftBackButton(R.string.back);
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Positions 0 to 3 follow the names array; any other position starts nothing.
		switch (position) {
		case 0: {
			this.startActivity(new Intent(this, HeatSettingActivity.class));
			break;
		}
		case 1: {
			this.startActivity(new Intent(this, WeatherSettingsActivity.class));
			break;
		}
		case 2: {
			this.startActivity(new Intent(this, CameraSettingsActivity.class));
			break;
		}
		case 3: {
			this.startActivity(new Intent(this, IrControllerSettingsActivity.class));
			break;
		}
		}
	}
	
	@Override
	public void onClick(final View v) {
		// Only the left box, set up as a back button in onCreate, is handled; it closes the
		// screen.
		if (v.getId() == R.id.controlBoxLeft) {
			this.finish();
		}
	}
}
