/*
 * Screen hosting the scene list. It can run in two modes, chosen by a "fromGuide" intent extra. In
 * the normal mode, the add button opens SceneSettingsActivity. In guide mode, the add button and
 * control box are hidden and guide navigation buttons appear instead: left opens
 * SceneSettingsActivity in guide mode, and right or back returns to GuideActivity at page 3. The
 * activity itself is the click listener for every button.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.guide.GuideActivity;

public class SceneActivity extends BaseConnectedActivity {

	private Button addButton;

	public boolean fromGuide = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scenes);

		// A missing extra leaves fromGuide false, so this screen defaults to the normal mode.
		if (this.getIntent().hasExtra("fromGuide")) {
			fromGuide = this.getIntent().getBooleanExtra("fromGuide", false);
		}

		addButton = (Button) findViewById(R.id.addRoom);
		addButton.setOnClickListener(this);

		// guide
		if (fromGuide) {
			addButton.setVisibility(View.GONE);
			findViewById(R.id.controlBox).setVisibility(View.GONE);
			findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
			findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
			findViewById(R.id.leftButton).setOnClickListener(this);
			findViewById(R.id.rightButton).setOnClickListener(this);
		}

		setLeftButtonText(R.string.back);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view ID. Any ID not listed here is ignored.
		switch (v.getId()) {
		case R.id.leftButton: {
			// The fromGuide extra is passed on so the settings screen also continues the guide
			// flow.
			startActivity(new Intent(SceneActivity.this, SceneSettingsActivity.class).putExtra("fromGuide", true));
			break;
		}
		case R.id.rightButton: {
			startActivity(new Intent(SceneActivity.this, GuideActivity.class).putExtra("toPageNo", 3));
			break;
		}
		case R.id.addRoom: {
			startActivity(new Intent(SceneActivity.this, SceneSettingsActivity.class));
			break;
		}
		case R.id.controlBoxLeft: {
			onBackPressed();
			break;
		}
		case R.id.controlBoxRight: {
			startActivity(new Intent(SceneActivity.this, SceneSettingsActivity.class));
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// In guide mode, back jumps to guide page 3 instead of leaving the activity, matching the
		// right button's behavior.
		if (fromGuide) {
			startActivity(new Intent(SceneActivity.this, GuideActivity.class).putExtra("toPageNo", 3));
		} else {
			super.onBackPressed();
		}
	}

}
