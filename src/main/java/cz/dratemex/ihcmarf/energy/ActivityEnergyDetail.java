/*
 * Shows a chart of one energy meter's consumption or cost for cold water, hot water, gas or
 * electricity, with electricity narrowed by tariff and phase. onCreate reads the period, energy
 * and starting view from the Intent, then calls setViewMode and refreshChart. setViewMode turns
 * the pair (selectedMode, selectedSub) into a selected energy, tariff text and phase text, and
 * sets the four icon buttons to match. refreshChart then uses that shared state to pick a record
 * from MeterPointProvider and push values or prices to the chart and its axis. Each click and each
 * back press changes the mode pair through setViewMode and then redraws with refreshChart.
 */
package cz.dratemex.ihcmarf.energy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseActivity;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.model.EnergyRecord;
import cz.dratemex.ihcmarf.provider.MeterPointProvider;
import cz.dratemex.ihcmarf.view.EnergyChart;
import cz.dratemex.ihcmarf.view.EnergyChartLeftAxisY;

import java.util.Calendar;
import java.util.Locale;

public class ActivityEnergyDetail extends BaseActivity {

	/**
	 * Scrolling chart; it gets the same data array and unit as leftAxisY on every refresh.
	 */
	private EnergyChart graf;

	private EnergyChartLeftAxisY leftAxisY;

	private RelativeLayout titleValue;
	private RelativeLayout titlePrice;
	private ImageView imgShowValue;
	private ImageView imgShowPrice;

	/**
	 * Price view and value view are mutually exclusive: onCreate and the two title clicks always
	 * set them to opposite values.
	 */
	private boolean showPrice;
	private boolean showGraph;

	private String letters[] = { "W", "G", "E" };
	/**
	 * Period selector from the Intent extra "type": 1 selects week data, 2 the current month's
	 * days, 3 or 4 year data, and any other value 24 hourly slots.
	 */
	private int type = 0;
	/**
	 * Electricity layout read from preferences: 0 matches records by tariff, phase and "TOT"
	 * substrings, 1 by exact record names stored per tariff, 2 by tariff substring only.
	 */
	private int eleType = 0;

	private HorizontalScrollView horizontalScrollViewGraf;

	// GUI selected
	private EnergyRecord.EnergyType selectedEnergy = EnergyRecord.EnergyType.coldWater;
	/**
	 * Mode code as listed on setViewMode; 0 and other unlisted codes fall to its default branch
	 * (cold water, top level).
	 */
	private int selectedMode = 0;
	/**
	 * Sub code inside a mode: 0 is the mode's overview, 4 to 7 pick tariff T1 to T4 under mode 3,
	 * and 1 to 3 pick phase L1 to L3 under modes 4 to 7.
	 */
	private int selectedSub = 0;
	/**
	 * Filter texts for refreshChart, reset to empty on every setViewMode; an empty tariff matches
	 * any name because String.contains("") is true.
	 */
	private String selectedTarif = "";
	private String selectedPhase = "";

	/**
	 * Replaced by refreshChart on each draw, so the initial length of 32 only matters until the
	 * first refresh.
	 */
	private float[] values = new float[32];
	private float[] prices = new float[32];

	private boolean whiteTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme flag must be read before setContentView because it selects both the layout and
		// every drawable variant used later.
		whiteTheme = AppPreferences.INSTANCE.getBoolean(getString(R.string.enableWhite));

		setContentView(whiteTheme ? R.layout.white_activity_energy_detail : R.layout.activity_energy_detail);

		graf = (EnergyChart) findViewById(R.id.graf);
		leftAxisY = (EnergyChartLeftAxisY) findViewById(R.id.leftAxisY);

		horizontalScrollViewGraf = (HorizontalScrollView) findViewById(R.id.chartScrollView);
		// The scroll view width is only known after layout, so the chart receives it from this
		// listener, which fires on every global layout pass.
		horizontalScrollViewGraf.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int width = horizontalScrollViewGraf.getMeasuredWidth();
						graf.setmHorizontalScrollViewWidth(width);
					}
				});

		titleValue = (RelativeLayout) findViewById(R.id.title_value);
		titlePrice = (RelativeLayout) findViewById(R.id.title_price);

		imgShowValue = (ImageView) findViewById(R.id.mode_value);
		imgShowPrice = (ImageView) findViewById(R.id.mode_price);

		titleValue.setOnClickListener(this);
		titlePrice.setOnClickListener(this);

		findViewById(R.id.icon1).setOnClickListener(this);
		findViewById(R.id.icon2).setOnClickListener(this);
		findViewById(R.id.icon3).setOnClickListener(this);
		findViewById(R.id.icon4).setOnClickListener(this);
		// icon3 starts hidden; setViewMode later shows it for electricity tariff and phase views
		// and hides it again for top-level views.
		findViewById(R.id.icon3).setVisibility(View.GONE);

		if (getIntent().hasExtra("energyType")) {
			selectedEnergy = (EnergyRecord.EnergyType) getIntent().getSerializableExtra("energyType");
		}

		// Covers an "energyType" extra that is present but null, so later switches on
		// selectedEnergy always have a value.
		if (selectedEnergy == null) {
			selectedEnergy = EnergyRecord.EnergyType.coldWater;
		}

		eleType = AppPreferences.INSTANCE.getInt("SELECTED_ELE_TYPE");

		if (getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 0);
		}

		if (getIntent().hasExtra("currentView")) {
			selectedMode = getIntent().getIntExtra("currentView", 0);

		}

		// Translates the incoming view code into a starting sub view: 3 opens tariff T1 (sub 4), 4
		// to 7 open phase L1 (sub 1), and 1 becomes mode 8 so the water view with both water icons
		// is used.
		switch (selectedMode) {
			case 3:
				selectedSub = 4;
				break;
			case 4:
				selectedSub = 1;
				break;
			case 5:
				selectedSub = 1;
				break;
			case 6:
				selectedSub = 1;
				break;
			case 7:
				selectedSub = 1;
				break;
			case 1:
				selectedMode = 8;
				selectedSub = 0;
				break;
			default:
				selectedSub = 0;
				break;
		}

		// The value view is off at start, so the first branch below never runs and the screen
		// opens in the price view.
		showGraph = false;
		showPrice = true;
		if (showGraph) {
			imgShowValue.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_graf_on : R.drawable.graf_on);
			imgShowPrice.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_penize_off : R.drawable.penize_off);

			selectEnergyType(selectedEnergy);
		}

		if (showPrice) {
			imgShowValue.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_graf_off : R.drawable.graf_off);
			imgShowPrice.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_penize_on : R.drawable.penize_on);

			selectEnergyType(selectedEnergy);
		}

		// Applies the mode pair, which may override selectedEnergy taken from the Intent (for
		// example mode 2 forces gas), so the chart must be drawn after this call.
		setViewMode(selectedMode, selectedSub);

		refreshChart();

		setLeftButtonText(R.string.back);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on every resume so data that the provider changed while paused is shown.
		Application.setupView(getWindow().getDecorView());
		refreshChart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Draws the first record that matches the current energy, tariff and phase; if records exist
	 * but none match, it draws zeros with a length fitting the period.
	 */
	private void refreshChart() {
		boolean found = false;
		EnergyRecord[] energyArr = MeterPointProvider.getEnergyRecords();

		if (energyArr != null) {
			for (EnergyRecord r : energyArr) {
				// Only records of the selected energy are candidates; the electricity checks below
				// then narrow them by the tariff and phase set in setViewMode.
				if (r.energyType != selectedEnergy) {
					continue;
				}

				if (selectedEnergy == EnergyRecord.EnergyType.electricity) {
					if (eleType == 0) { // typ 0
						// With no phase chosen, only the tariff's total record counts; with no
						// tariff either, any name containing "TOT" matches.
						if (TextUtils.isEmpty(selectedPhase)) {
							if (!r.name.contains(selectedTarif) || !r.name.contains("TOT")) {
								continue;
							}
						} else {
							if (!r.name.contains(selectedTarif) || !r.name.contains(selectedPhase)) {
								continue;
							}
						}
					} else if (eleType == 1) { // typ 1
						// Each tariff is tied to one exact record name from preferences; with no
						// tariff selected, every electricity record passes and the first one wins.
						if (!TextUtils.isEmpty(selectedTarif)) {
							if (selectedTarif.equals("T1")
									&& !r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T1"))) {
								continue;
							} else if (selectedTarif.equals("T2")
									&& !r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T2"))) {
								continue;
							} else if (selectedTarif.equals("T3")
									&& !r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T3"))) {
								continue;
							} else if (selectedTarif.equals("T4")
									&& !r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T4"))) {
								continue;
							}
						}
					} else if (eleType == 2) { // typ 2
						if (!r.name.contains(selectedTarif)) {
							continue;
						}
					}
				}

				// Current date information
				Calendar c = Calendar.getInstance(Locale.getDefault());

				float[] data = null;
				float[] data2 = null;
				// Month view takes the current month's day array only when all 12 months are
				// present; otherwise data stays null and the record is skipped by the check below.
				switch (type) {
				case 1:
					data = r.weekValues;
					data2 = r.weekPrices;
					break;
				case 2:
					if (r.monthDayValues.size() == 12) {
						data = r.monthDayValues.get(c.get(Calendar.MONTH));
						data2 = r.monthDayPrices.get(c.get(Calendar.MONTH));
					}
					break;
				case 3:
					data = r.yearValues;
					data2 = r.yearPrices;
					break;
				case 4:
					data = r.yearValues;
					data2 = r.yearPrices;
					break;
				default:
					// Hourly view copies hourValues[1..23] into slots 0..22, so for example
					// hourValues[5] lands in slot 4 and slot 23 stays 0.
					data = new float[24];
					data2 = new float[24];

					for (int i = 1; i < data.length; i++) {
						data[i - 1] = r.hourValues[i];
					}

					for (int i = 1; i < data2.length; i++) {
						data2[i - 1] = r.hourPrices[i];
					}

					break;
				}

				// data2 must hold at least as many entries as data, since prices is sized from
				// values and filled index by index from data2.
				if (data != null && data.length >= 1 && data2 != null && data2.length >= 1) {
					values = new float[data.length];
					for (int i = 0; i < values.length; i++) {
						// Raw readings are scaled by the record's ratio, for example 1500 with
						// ratio 1000 gives 1.5.
						values[i] = data[i] / r.ratio;
					}

					prices = new float[values.length];
					for (int i = 0; i < prices.length; i++) {
						prices[i] = data2[i];
					}

					float price = 0f;
					// Electricity checks the tariffs in order T1 to T4, so a record whose name
					// matches several tariffs ends up with the last matching tariff's price.
					switch (selectedEnergy) {
					case electricity:
						price = AppPreferences.INSTANCE.getFloat("priceEle");
						if (r.name.contains("T1") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T1"))) {
							price = AppPreferences.INSTANCE.getFloat("PRICE_ELE_T1");
						}
						if (r.name.contains("T2") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T2"))) {
							price = AppPreferences.INSTANCE.getFloat("PRICE_ELE_T2");
						}
						if (r.name.contains("T3") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T3"))) {
							price = AppPreferences.INSTANCE.getFloat("PRICE_ELE_T3");
						}
						if (r.name.contains("T4") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T4"))) {
							price = AppPreferences.INSTANCE.getFloat("PRICE_ELE_T4");
						}
						break;
					case gas:
						price = AppPreferences.INSTANCE.getFloat("priceGas");
						break;
					case hotWater:
						price = AppPreferences.INSTANCE.getFloat("pricehotWater");
						break;
					case coldWater:
						price = AppPreferences.INSTANCE.getFloat("pricecoldWater");
						break;
					default:
						price = AppPreferences.INSTANCE.getFloat("pricecoldWater");
						break;
					}

					// For the water overview (mode 0) and the electricity overview (mode 3, sub
					// 0), the single record is replaced by sums over all matching records, but
					// only when the selected energy is electricity or cold water.
					if ((selectedMode == 0 || (selectedMode == 3 && selectedSub == 0))
							&& (selectedEnergy == EnergyRecord.EnergyType.electricity
							|| selectedEnergy == EnergyRecord.EnergyType.coldWater)) {
						// sumarized values for Electricity, Cold Water
						values = sumConsumption();
						prices = computeTotals(price);
					}

					// Value view uses the record's own unit; price view uses the currency stored
					// in preferences.
					if (showGraph) {
						graf.setmCurrency(r.unit);
						leftAxisY.setmCurrency(r.unit);
					} else {
						graf.setmCurrency(AppPreferences.INSTANCE.getString("currency"));
						leftAxisY.setmCurrency(AppPreferences.INSTANCE.getString("currency"));
					}

					leftAxisY.setData(showGraph ? values : prices, type);
					graf.setData(showGraph ? values : prices, type);
					found = true;
					// Stops at the first drawable record, so record order from the provider
					// decides which one is shown when several match.
					break;
				}
			}
		}

		// Temporary void data, only when records exist but none matched
		if (energyArr != null && energyArr.length > 0 && !found) {
			// This local array shadows the field; it is copied into the field below, while the
			// field prices keeps its previous contents.
			float[] values = null;
			// Zero-filled lengths follow the period: 7 days, 30 days, 12 months or 24 hours.
			switch (type) {

			case 1:
				values = new float[7];
				break;
			case 2:
				values = new float[30];
				break;
			case 3:
				values = new float[12];
				break;
			case 4:
				values = new float[12];
				break;
			default:
				values = new float[24];
				break;
			}
			this.values = values;

			if (showGraph) {
				switch (selectedEnergy) {
				case electricity:
					graf.setmCurrency("kWh");
					leftAxisY.setmCurrency("kWh");
					break;
				default:
					graf.setmCurrency("m3");
					leftAxisY.setmCurrency("m3");
					break;
				}
			} else {
				graf.setmCurrency(AppPreferences.INSTANCE.getString("currency"));
				leftAxisY.setmCurrency(AppPreferences.INSTANCE.getString("currency"));
			}
			leftAxisY.setData(values, type);
			graf.setData(values, type);

		}
	}

	/**
	 * Sets the selected energy and lights exactly one of icon1, icon2 or icon4 after switching all
	 * three off; hot and cold water both light the water icon.
	 */
	private void selectEnergyType(EnergyRecord.EnergyType energy) {
		this.selectedEnergy = energy;
		((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
				: R.drawable.ikona_voda_off);
		((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off
				: R.drawable.ikona_plyn_off);
		((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off
				: R.drawable.ikona_elektrika_off);
		switch (selectedEnergy) {
		case electricity:
			((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_on
					: R.drawable.ikona_elektrika_on);
			break;
		case gas:
			((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_on
					: R.drawable.ikona_plyn_on);
			break;
		default:
			((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on
					: R.drawable.ikona_voda_on);
			break;
		}
	}

	/**
	 * True while a tariff, phase or water sub view is shown, so back returns one level up instead
	 * of closing the screen.
	 */
	private boolean isGoToSubMode = false;

	@Override
	public void onBackPressed() {
		if (isGoToSubMode) {
			// A phase view (mode 4 to 7) returns to its tariff view: mode 5 with sub 2 becomes
			// mode 3 with sub 5, which is tariff T2.
			if (selectedMode >= 4 && selectedMode <= 7 && selectedSub >= 1 && selectedSub <= 3) {
				setViewMode(3, selectedMode);
			} else if (selectedSub >= 4 && selectedSub <= 7) {
				setViewMode(3, 0);
			} else {
				setViewMode(0, 0);
			}

			refreshChart();
		} else {
			finish();
		}
	}

	/**
	 * Icons change meaning per view: at top level they pick an energy, in electricity they pick a
	 * tariff, and under a tariff they pick a phase; every branch ends with a redraw.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.icon1: {
				// From mode 0 or hot water (9), icon1 opens the mode 8 view with cold and hot
				// water icons; from gas or the electricity overview it returns to mode 0.
				if (selectedMode == 0 || selectedMode == 9) {
					setViewMode(8, 0);
				} else if (selectedMode == 3 && selectedSub == 0) {
					setViewMode(0, 0);
				} else if (selectedMode == 2) {
					setViewMode(0, 0);
				} else if (selectedMode == 3 && (selectedSub >= 4 && selectedSub != 4)) {
					setViewMode(3, 4);
				} else if (selectedMode == 3 && selectedSub == 4 && eleType == 0) {
					setViewMode(4, 1);
				} else if (selectedSub >= 1 && selectedSub <= 3) {
					setViewMode(3, selectedMode);
				}
				refreshChart();
				break;
			}

			case R.id.icon2: {
				if (selectedMode == 0) {
					setViewMode(2, 0);
				} else if (selectedMode == 3 && selectedSub == 0) {
					setViewMode(2, 0);
				} else if (selectedMode == 8) {
					// In the water view icon2 is the hot water icon, so it switches to mode 9.
					setViewMode(9, 0);
				} else if (selectedMode == 3 && (selectedSub >= 4 && selectedSub != 5)) {
					setViewMode(3, 5);
				} else if (selectedMode == 3 && selectedSub == 5 && eleType == 0) {
					setViewMode(5, 1);
				} else if (selectedSub >= 1 && selectedSub <= 3) {
					// Keeps the tariff mode and selects phase L1; icon3 and icon4 below select L2
					// and L3 the same way.
					setViewMode(selectedMode, 1);
				}

				refreshChart();
				break;
			}

			case R.id.icon3: {
				// icon3 is hidden in modes 8 and 9, so this branch only runs if a click reaches it
				// while hidden.
				if (selectedMode == 8) {
					setViewMode(9, 0);
				} else if (selectedMode == 3 && (selectedSub >= 4 && selectedSub != 6)) {
					setViewMode(3, 6);
				} else if (selectedMode == 3 && selectedSub == 6 && eleType == 0) {
					setViewMode(6, 1);
				} else if (selectedSub >= 1 && selectedSub <= 3) {
					setViewMode(selectedMode, 2);
				}

				refreshChart();
				break;
			}

			case R.id.icon4: {
				// From the water or gas overview, icon4 opens the electricity overview; from the
				// electricity overview it opens tariff T1.
				if (selectedMode == 0 || selectedMode == 2) {
					setViewMode(3, 0);
				} else if (selectedMode == 3 && selectedSub == 0) {
					setViewMode(3, 4);
				} else if (selectedMode == 3 && (selectedSub >= 4 && selectedSub != 7)) {
					setViewMode(3, 7);
				} else if (selectedMode == 3 && selectedSub == 7 && eleType == 0) {
					setViewMode(7, 1);
				} else if (selectedSub >= 1 && selectedSub <= 3) {
					setViewMode(selectedMode, 3);
				}

				refreshChart();
				break;
			}

			case R.id.title_value: {
				// Switches to the value view and redraws so the chart's unit and data follow.
				showPrice = false;
				showGraph = true;

				imgShowValue.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_graf_on : R.drawable.graf_on);
				imgShowPrice.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_penize_off : R.drawable.penize_off);

				refreshChart();
				break;
			}

			case R.id.title_price: {
				showPrice = true;
				showGraph = false;

				imgShowValue.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_graf_off : R.drawable.graf_off);
				imgShowPrice.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_penize_on : R.drawable.penize_on);

				refreshChart();
				break;
			}

			// Mirrors onBackPressed; both must be changed together to keep the on-screen back
			// button and the system back key in step.
			case R.id.controlBoxLeft: {
				if (isGoToSubMode) {
					if (selectedMode >= 4 && selectedMode <= 7 && selectedSub >= 1 && selectedSub <= 3) {
						setViewMode(3, selectedMode);
					} else if (selectedSub >= 4 && selectedSub <= 7) {
						setViewMode(3, 0);
					} else {
						setViewMode(0, 0);
					}

					refreshChart();
				} else {
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Show / hidden GUI buttons
	 *
	 * 1 - Cold Water
	 * 2 - Gas
	 * 3 - Electricity
	 * 4 - Electricity - T1
	 * 5 - Electricity - T2
	 * 6 - Electricity - T3
	 * 7 - Electricity - T4
	 * 8 - Cold Water
	 * 9 - Hot Water
	 *
	 */
	private void setViewMode(int modeIndex, int subIndex) {
		// Re-show All icons
		findViewById(R.id.icon1).setVisibility(View.VISIBLE);
		// All icons are shown again first, so each branch only has to hide the ones its view does
		// not use.
		findViewById(R.id.icon2).setVisibility(View.VISIBLE);
		findViewById(R.id.icon3).setVisibility(View.VISIBLE);
		findViewById(R.id.icon4).setVisibility(View.VISIBLE);

		selectedMode = modeIndex;
		selectedSub = subIndex;

		// Assumed true, then cleared by the top-level branches (1, 2, electricity overview,
		// default) so back closes the screen from there.
		isGoToSubMode = true;

		// Must run after selectedMode and selectedSub are set, since it chooses the off images
		// from the new mode.
		updateIconImages();

		// Cleared on every mode change, so only the branches below can leave a tariff or phase
		// active for refreshChart.
		selectedTarif = "";
		selectedPhase = "";

		switch (selectedMode) {
			// Cold Water
			case 1: {

				selectedEnergy = EnergyRecord.EnergyType.coldWater;
				((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on
						: R.drawable.ikona_voda_on);
				findViewById(R.id.icon3).setVisibility(View.GONE);
				// The second argument to setEnergyType is 0 for overviews, 1 to 4 for tariffs T1
				// to T4 and 5 to 7 for phases L1 to L3, as set in the branches below.
				graf.setEnergyType(selectedEnergy, 0);


				isGoToSubMode = false;

				break;
			}

			// Gas
			case 2: {
				selectedEnergy = EnergyRecord.EnergyType.gas;
				((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_on
						: R.drawable.ikona_plyn_on);
				findViewById(R.id.icon3).setVisibility(View.GONE);
				graf.setEnergyType(selectedEnergy, 0);

				isGoToSubMode = false;
				break;
			}

			//  Electricity
			case 3: {
				selectedEnergy = EnergyRecord.EnergyType.electricity;

				// T1
				if (selectedSub == 4) {

					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1
							: R.drawable.tarif_t1);
					graf.setEnergyType(selectedEnergy, 1);
					selectedTarif = "T1";

					// T2
				} else if (selectedSub == 5) {
					((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_2
							: R.drawable.tarif_t2);
					graf.setEnergyType(selectedEnergy, 2);
					selectedTarif = "T2";

					// T3
				} else if (selectedSub == 6) {
					((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_3
							: R.drawable.tarif_t3);
					graf.setEnergyType(selectedEnergy, 3);
					selectedTarif = "T3";

					// T4
				} else if (selectedSub == 7) {
					((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_4
							: R.drawable.tarif_t4);
					graf.setEnergyType(selectedEnergy, 4);
					selectedTarif = "T4";

				} else {
					((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_on
							: R.drawable.ikona_elektrika_on);
					graf.setEnergyType(selectedEnergy, 0);
					findViewById(R.id.icon3).setVisibility(View.GONE);

					isGoToSubMode = false;
				}

				break;
			}

			// Electricity - Tarif
			case 4:
			case 5:
			case 6:
			case 7: {

				selectedEnergy = EnergyRecord.EnergyType.electricity;
				// The tariff of a phase view comes from the mode (4 gives T1 up to 7 gives T4) and
				// its picture always sits on icon1.
				if (selectedMode == 4) {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1_faze
							: R.drawable.tarif_t1_faze);
					selectedTarif = "T1";

				}

				if (selectedMode == 5) {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_2_faze
							: R.drawable.tarif_t2_faze);
					selectedTarif = "T2";
				}
				if (selectedMode == 6) {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_3_faze
							: R.drawable.tarif_t3_faze);
					selectedTarif = "T3";
				}

				if (selectedMode == 7) {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_4_faze
							: R.drawable.tarif_t4_faze);
					selectedTarif = "T4";
				}

				// Phase comes from the sub: 1, 2 and 3 give L1, L2 and L3 on icon2, icon3 and
				// icon4; with sub 0 no phase text is set.
				if (selectedSub == 1) {
					((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_1
							: R.drawable.faze_1);
					graf.setEnergyType(selectedEnergy, 5);
					selectedPhase = "L1";
				}
				if (selectedSub == 2) {
					((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_2
							: R.drawable.faze_2);
					graf.setEnergyType(selectedEnergy, 6);
					selectedPhase = "L2";
				}

				if (selectedSub == 3) {
					((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_3
							: R.drawable.faze_3);
					graf.setEnergyType(selectedEnergy, 7);
					selectedPhase = "L3";
				}
				break;
			}

			// Cold Water
			case 8: {

				// Water view: icon1 for cold and icon2 for hot water, with icon3 and icon4 hidden;
				// isGoToSubMode stays true, so back leads to mode 0.
				selectedEnergy = EnergyRecord.EnergyType.coldWater;

				((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on
						: R.drawable.ikona_voda_on);
				findViewById(R.id.icon3).setVisibility(View.GONE);
				findViewById(R.id.icon4).setVisibility(View.GONE);

				graf.setEnergyType(selectedEnergy, 0);
				break;
			}

			// Hot Water
			case 9: {

				selectedEnergy = EnergyRecord.EnergyType.hotWater;

				((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_tepla_on
						: R.drawable.ikona_voda_tepla);
				findViewById(R.id.icon3).setVisibility(View.GONE);
				findViewById(R.id.icon4).setVisibility(View.GONE);

				graf.setEnergyType(selectedEnergy, 0);
				break;
			}

			// Mode 0 and any unlisted code land here, showing cold water at top level.
			default:

				selectedEnergy = EnergyRecord.EnergyType.coldWater;

				((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on
						: R.drawable.ikona_voda_on);
				findViewById(R.id.icon3).setVisibility(View.GONE);

				isGoToSubMode = false;
				graf.setEnergyType(selectedEnergy, 0);
				break;
		}
	}

	/**
	 * Update Icons images to its default states
	 */
	private void updateIconImages() {

		// Switches each icon to its inactive picture for the new mode; setViewMode then lights the
		// selected one.
		switch (selectedMode) {

			case 1:
			case 8: {
				((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
						: R.drawable.ikona_voda_off);
				((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
						: R.drawable.ikona_voda_off);
				break;
			}

			case 2: {
				((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
						: R.drawable.ikona_voda_off);
				((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off
						: R.drawable.ikona_plyn_off);
				((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off
						: R.drawable.ikona_elektrika_off);
				((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off
						: R.drawable.ikona_elektrika_off);
				break;
			}
			case 3: {
				if (selectedSub == 0) {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
							: R.drawable.ikona_voda_off);
					((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off
							: R.drawable.ikona_plyn_off);
					((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off
							: R.drawable.ikona_elektrika_off);
					((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off
							: R.drawable.ikona_elektrika_off);
				} else {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1_off
							: R.drawable.tarif_t1_off);
					((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_2_off
							: R.drawable.tarif_t2_off);
					((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_3_off
							: R.drawable.tarif_t3_off);
					((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_4_off
							: R.drawable.tarif_t4_off);

					// With named tariff records (eleType 1), a tariff whose record name is empty
					// in preferences has its icon hidden.
					if (eleType == 1) {
						if (TextUtils.isEmpty(AppPreferences.INSTANCE.getString("RFTM_ELE_T1"))) {
							findViewById(R.id.icon1).setVisibility(View.GONE);
						}
						if (TextUtils.isEmpty(AppPreferences.INSTANCE.getString("RFTM_ELE_T2"))) {
							findViewById(R.id.icon2).setVisibility(View.GONE);
						}
						if (TextUtils.isEmpty(AppPreferences.INSTANCE.getString("RFTM_ELE_T3"))) {
							findViewById(R.id.icon3).setVisibility(View.GONE);
						}
						if (TextUtils.isEmpty(AppPreferences.INSTANCE.getString("RFTM_ELE_T4"))) {
							findViewById(R.id.icon4).setVisibility(View.GONE);
						}
					}
				}

				break;
			}

			case 4:
			case 5:
			case 6:
			case 7: {
				if (selectedSub == 0) {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1_off
							: R.drawable.tarif_t1_off);
					((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_2_off
							: R.drawable.tarif_t2_off);
					((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_3_off
							: R.drawable.tarif_t3_off);
					((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_4_off
							: R.drawable.tarif_t4_off);

				} else {
					((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_1_off
							: R.drawable.faze_1_off);
					((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_1_off
							: R.drawable.faze_1_off);
					((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_2_off
							: R.drawable.faze_2_off);
					((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_3_off
							: R.drawable.faze_3_off);
				}

				break;
			}

			case 9: {
				((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
						: R.drawable.ikona_voda_off);
				((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
						: R.drawable.ikona_voda_off);
				break;
			}

			default: {
				((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off
						: R.drawable.ikona_voda_off);
				((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off
						: R.drawable.ikona_plyn_off);
				((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off
						: R.drawable.ikona_elektrika_off);
				((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off
						: R.drawable.ikona_elektrika_off);
				break;
			}
		}

	}

	/**
	 * Find all the records for summarized consumption.<br>
	 * All the original returned values are divided by suited divisor.
	 *
	 *
	 * @return summarized consumption float array, or null if no record was used.
	 */
	private float[] sumConsumption() {
		// Result length comes from the first record that supplies data, and each later record must
		// be at least that long.
		float[] values = null;

		EnergyRecord[] energyArr = MeterPointProvider.getEnergyRecords();

		if (energyArr != null) {
			for (EnergyRecord r : energyArr) {
				// Select records for overall summarized (use) data.
				if (selectedMode == 0) {
					if (r.energyType != EnergyRecord.EnergyType.coldWater && r.energyType != EnergyRecord.EnergyType.hotWater) {
						continue;
					}
				} else if (eleType == 0) {
					if (!(selectedMode == 3 && selectedSub == 0
							&& r.energyType == EnergyRecord.EnergyType.electricity && r.name.contains("TOT"))) {
						continue;
					}
				} else if ((selectedMode == 1 && (r.energyType == EnergyRecord.EnergyType.electricity || r.energyType == EnergyRecord.EnergyType.gas))
						|| (selectedMode == 3 && r.energyType != EnergyRecord.EnergyType.electricity)) {
					continue;
				}

				// DON'T ACCOUNT "OVERALL" (*OST) VALUES FOR SUM!!!
				if (r.name.contains("OST")) {
					continue;
				}

				// Current date information
				Calendar c = Calendar.getInstance(Locale.getDefault());

				float[] data = null;
				switch (type) {
					case 1:
						data = r.weekValues;
						break;
					case 2:
						// Same period selection as refreshChart, so summed arrays line up with the
						// single-record arrays.
						if (r.monthDayValues.size() == 12) {
							data = r.monthDayValues.get(c.get(Calendar.MONTH));
						}
						break;
					case 3:
						data = r.yearValues;
						break;
					case 4:
						data = r.yearValues;
						break;
					default:
						data = new float[24];
						for (int i = 1; i < data.length; i++) {
							data[i - 1] = r.hourValues[i];
						}
						break;
				}

				if (data != null && data.length >= 1) {
					if (values == null) {
						values = new float[data.length];
					}
					for (int i = 0; i < values.length; i++) {
						// Each record is scaled by its own ratio before adding, for example
						// 2000/1000 plus 500/1000 gives 2.5 in that slot.
						values[i] = values[i] + (data[i] / r.ratio);
					}
				}

			}
		}

		return values;
	}

	/**
	 * Uses the same record selection as sumConsumption and returns the index-by-index sum of the
	 * selected records' price arrays, or null if none supplied data.
	 */
	private float[] computeTotals(float price) {
		float[] values = null;

		EnergyRecord[] energyArr = MeterPointProvider.getEnergyRecords();

		if (energyArr != null) {
			for (EnergyRecord r : energyArr) {
				// Select records for overall summarized (use) data.
				if (selectedMode == 0) {
					if (r.energyType != EnergyRecord.EnergyType.coldWater && r.energyType != EnergyRecord.EnergyType.hotWater) {
						continue;
					}
				} else if (eleType == 0) {
					if (!(selectedMode == 3 && selectedSub == 0
							&& r.energyType == EnergyRecord.EnergyType.electricity && r.name.contains("TOT"))) {
						continue;
					}
				} else if ((selectedMode == 1 && (r.energyType == EnergyRecord.EnergyType.electricity || r.energyType == EnergyRecord.EnergyType.gas))
						|| (selectedMode == 3 && r.energyType != EnergyRecord.EnergyType.electricity)) {
					continue;
				}

				// DON'T ACCOUNT "OVERALL" (*OST) VALUES FOR SUM!!!
				if (r.name.contains("OST")) {
					continue;
				}

				// Current date information
				Calendar c = Calendar.getInstance(Locale.getDefault());

				float[] data = null;
				float[] data2 = null;
				switch (type) {
				case 1:
					data = r.weekValues;
					data2 = r.weekPrices;
					break;
				case 2:
					if (r.monthDayValues.size() == 12) {
						data = r.monthDayValues.get(c.get(Calendar.MONTH));
						data2 = r.monthDayPrices.get(c.get(Calendar.MONTH));
					}
					break;
				case 3:
					data = r.yearValues;
					data2 = r.yearPrices;
					break;
				case 4:
					data = r.yearValues;
					data2 = r.yearPrices;
					break;

				default:
					data = new float[24];
					data2 = new float[24];
					for (int i = 1; i < data.length; i++) {
						data[i - 1] = r.hourValues[i];
					}
					for (int i = 1; i < data2.length; i++) {
						data2[i - 1] = r.hourPrices[i];
					}
					break;
				}

				if (data != null && data.length >= 1 && data2 != null && data2.length >= 1) {
					switch (selectedEnergy) {
					case electricity:
						if (r.name.contains("T1") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T1"))) {
							AppPreferences.INSTANCE.getFloat("PRICE_ELE_T1").floatValue();
						}
						if (r.name.contains("T2") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T2"))) {
							AppPreferences.INSTANCE.getFloat("PRICE_ELE_T2").floatValue();
						}
						if (r.name.contains("T3") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T3"))) {
							AppPreferences.INSTANCE.getFloat("PRICE_ELE_T3").floatValue();
						}
						if (r.name.contains("T4") || r.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T4"))) {
							AppPreferences.INSTANCE.getFloat("PRICE_ELE_T4").floatValue();
						}
						break;
					case gas:
						break;
					case hotWater:
						AppPreferences.INSTANCE.getFloat("pricehotWater").floatValue();
						break;
					case coldWater:
						AppPreferences.INSTANCE.getFloat("pricecoldWater").floatValue();
						break;
					default:
						break;
					}

					// Sized from the first contributing record's price array; later records are
					// added without scaling by ratio, since these are prices, not readings.
					if (values == null) {
						values = new float[data2.length];
					}
					for (int i = 0; i < values.length; i++) {
						values[i] = values[i] + data2[i];
					}
				}

			}
		}


		return values;
	}
}
