/*
 * Converts model enums, raw action strings and integer state codes into what the UI shows:
 * drawable ids, string resource ids, localized text and colors. Every method is static and keeps
 * no state, so calls can come in any order. Methods that return text resolve R.string ids through
 * Application.getStringRes. The others return bare resource ids for the caller to resolve. Icon
 * arrays are positional, so callers pick an entry by state index and the order inside each array
 * is part of the contract.
 */
package cz.dratemex.ihcmarf.common;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.model.RoomType;
import cz.dratemex.ihcmarf.model.SyncState;

/**
 * Holds only static lookups. Enum switches send unlisted constants to a default branch, and a null
 * enum argument throws NullPointerException when the switch reads it.
 */
public class UiResources {

	/**
	 * Scales by densityDpi / 160 because 160 dpi is Android's baseline density, where one dp
	 * equals one pixel. For example, 10 dp on a 480 dpi screen gives 10 * 3 = 30 px. The int cast
	 * truncates rather than rounds, so 1 dp at 240 dpi gives 1.5 and becomes 1.
	 */
	public static int dpToPx(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int pixels = (int) (dp * (metrics.densityDpi / 160f));
		return pixels;
	}

	/**
	 * Matches the raw action text exactly and case-sensitively, then swaps in the localized label.
	 * Several source spellings share one label: "timed on" and "delayed off" both become
	 * actionTimedOn, and "decrease time" and "decrease: set time" both become actionDecreaseTime.
	 * Text that matches no branch is returned unchanged, so new actions appear untranslated rather
	 * than failing. A null action throws at the first equals call.
	 */
	public static String translateAction(String action) {
		if (action.equals("blue"))
			action = Application.getStringRes(R.string.actionBlue);
		else if (action.equals("brightness"))
			action = Application.getStringRes(R.string.actionBrightness);
		else if (action.equals("decrease"))
			action = Application.getStringRes(R.string.actionDecrease);
		else if (action.equals("decrease time") || action.equals("decrease: set time"))
			action = Application.getStringRes(R.string.actionDecreaseTime);
		else if (action.equals("demo"))
			action = Application.getStringRes(R.string.actionDemo);
		else if (action.equals("green"))
			action = Application.getStringRes(R.string.actionGreen);
		else if (action.equals("impulse") || action.equals("switch"))
			action = Application.getStringRes(R.string.actionImpulse);
		else if (action.equals("increase"))
			action = Application.getStringRes(R.string.actionIncrease);
		else if (action.equals("increase time") || action.equals("increase: set time"))
			action = Application.getStringRes(R.string.actionIncreaseTime);
		else if (action.equals("on"))
			action = Application.getStringRes(R.string.actionOn);
		else if (action.equals("red"))
			action = Application.getStringRes(R.string.actionRed);
		else if (action.equals("roll down"))
			action = Application.getStringRes(R.string.actionRollDown);
		else if (action.equals("roll down press"))
			action = Application.getStringRes(R.string.actionRollDownPress);
		else if (action.equals("roll down release"))
			action = Application.getStringRes(R.string.actionRollDownRelease);
		else if (action.equals("roll down time"))
			action = Application.getStringRes(R.string.actionRollDownTime);
		else if (action.equals("roll up"))
			action = Application.getStringRes(R.string.actionRollUp);
		else if (action.equals("stop"))
			action = Application.getStringRes(R.string.action_stop);
		else if (action.equals("roll up press"))
			action = Application.getStringRes(R.string.actionRollUpPress);
		else if (action.equals("roll up release"))
			action = Application.getStringRes(R.string.actionRollUpRelease);
		else if (action.equals("roll up time"))
			action = Application.getStringRes(R.string.actionRollUpTime);
		else if (action.equals("timed on") || action.equals("delayed off"))
			action = Application.getStringRes(R.string.actionTimedOn);
		else if (action.equals("timed on delay") || action.equals("time of delayed off")
				|| action.equals("delayed off: set time"))
			action = Application.getStringRes(R.string.actionTimedOnDelay);
		else if (action.equals("timed off") || action.equals("delayed on"))
			action = Application.getStringRes(R.string.actionTimedOff);
		else if (action.equals("timed off delay") || action.equals("time of delayed on")
				|| action.equals("delayed on: set time"))
			action = Application.getStringRes(R.string.actionTimedOffDelay);
		else if (action.equals("set time"))
			action = Application.getStringRes(R.string.actionSetTime);
		else if (action.equals("correction"))
			action = Application.getStringRes(R.string.action_correction);
		else if (action.equals("mode"))
			action = Application.getStringRes(R.string.action_mode);
		else if (action.equals("safe on"))
			action = Application.getStringRes(R.string.action_safe_on);
		else if (action.equals("requested temperature"))
			action = Application.getStringRes(R.string.action_requested_temperature);
		else if (action.equals("open window sensitivity"))
			action = Application.getStringRes(R.string.action_open_window_sensitivity);
		else if (action.equals("open window off time"))
			action = Application.getStringRes(R.string.action_open_window_off_time);
		// Holds either the localized label or the caller's original string, depending on whether
		// any branch matched.
		return action;
	}

	/**
	 * Returns state images that callers index by position. Most arrays are {off, on, grey}, but
	 * not all share one layout, so adding a type means keeping each caller's indices in mind.
	 * temperatureRegulationArea has five entries, with grey at index 4. Blinds and shutters carry
	 * a fourth entry.
	 */
	public static int[] deviceStateImages(DeviceType deviceType) {
		int[] resources;

		switch (deviceType) {

			case irrigation: // irrigation
				// icons: off, on, grey
				resources = new int[] { R.drawable.zavlazovani_off, R.drawable.zavlazovani_on,
						R.drawable.zavlazovani_seda };
				break;

			case rgbLight: // RGB light
				// icons: off, on, grey
				resources = new int[] { R.drawable.rgb_off, R.drawable.rgb_on, R.drawable.rgb_seda };
				break;

			case light: // light
				// icons: off, on, grey
				resources = new int[] { R.drawable.svetlo_off, R.drawable.svetlo_on, R.drawable.svetlo_seda };
				break;

			case dimmedLight: // dimming
				// icons: off, on, grey
				resources = new int[] { R.drawable.stmivani_off, R.drawable.stmivani_on, R.drawable.stmivani_seda };
				break;

			case appliance: // device
				// icons: off, on, grey
				resources = new int[] { R.drawable.zasuvka_off, R.drawable.zasuvka_on, R.drawable.zasuvka_seda };
				break;

			// The third slot repeats the off image, so a lock in the grey state looks the same as
			// one that is off.
			case lock: // lock
				// icons: off, on, off
				resources = new int[] { R.drawable.zamek_off, R.drawable.zamek_on, R.drawable.zamek_off };
				break;

			case ventilation: // ventilation
				// icons: off, on, grey
				resources = new int[] { R.drawable.ventilace_off, R.drawable.ventilace_on, R.drawable.ventilace_seda };
				break;

			// Inserts separate heating-on and cooling-on images at indices 2 and 3, which pushes
			// grey to index 4. A caller that uses index 2 as grey would show the heating image
			// instead.
			case temperatureRegulationArea: // temperature regulation area
				// icons: off, on, heating on, cooling on, grey
				resources = new int[] { R.drawable.topeni_off, R.drawable.topeni_on, R.drawable.heating_on_heating,
						R.drawable.heating_on_cooling, R.drawable.topeni_seda };
				break;
			// Falls through from heating, so heating and thermometer share the same three radiator
			// images.
			case heating: // heating
			case thermometer: // thermometer
				// icons: off, on, grey
				resources = new int[] { R.drawable.topeni_off, R.drawable.topeni_on, R.drawable.topeni_seda };
				break;

			// Placing default in the middle does not change matching. Java still compares every
			// case label first, so blinds, shutters and the cases after this point keep their own
			// arrays, and only constants with no label land here.
			default: // rest of the devices
				// icons: off, on, grey
				resources = new int[] { R.drawable.ir_off, R.drawable.ir_on, R.drawable.ir_seda };
				break;

			// Uses the same fourth image as shutters, while its first three entries come from a
			// different image set than shutters.
			case blinds: // blinds
				resources = new int[] { R.drawable.ir_prvky_rolety_bila, R.drawable.ir_prvky_rolety_modra,
						R.drawable.ir_prvky_rolety_seda, R.drawable.zaluzie_nahore_on };
				break;

			case shutters: // shutters
				resources = new int[] { R.drawable.zaluzie_off, R.drawable.zaluzie_on, R.drawable.zaluzie_seda,
						R.drawable.zaluzie_nahore_on };
				break;

			case detector: // detector
				// icons: off, on, grey
				resources = new int[] { R.drawable.detektor_off, R.drawable.detektor_on, R.drawable.detektor_seda };
				break;

			case lamp: // lamp
				// icons: off, on, grey
				resources = new int[] { R.drawable.lampicka_off, R.drawable.lampicka_on, R.drawable.lampicka_seda };
				break;

			// As with lock, the third slot reuses the off image instead of a grey variant.
			case TV: // TV
				// icons: off, on, off
				resources = new int[] { R.drawable.tv_off, R.drawable.tv_on, R.drawable.tv_off };
				break;

			case airconditioning: // air conditioning
				// icons: off, on, grey
				resources = new int[] { R.drawable.ir_prvky_air_conditioning_bila,
						R.drawable.ir_prvky_air_conditioning_modra, R.drawable.ir_prvky_air_conditioning_seda };
				break;

			case climatization: // climatization
				// icons: off, on, grey
				resources = new int[] { R.drawable.klimatizace_off, R.drawable.klimatizace_on, R.drawable.klimatizace_seda };
				break;

			case camera: // outdoor security camera
				// icons: off, on, grey
				resources = new int[] { R.drawable.kamera_venkovni_off, R.drawable.kamera_venkovni_on,
						R.drawable.kamera_venkovni_seda };
				break;

			case dehumidifier: // dehumidifier
				// icons: off, on, grey
				resources = new int[] { R.drawable.para_off, R.drawable.para_on, R.drawable.para_seda };
				break;

			case gate: // gate
				// icons: off, on, grey
				resources = new int[] { R.drawable.vrata_off, R.drawable.vrata_on, R.drawable.vrata_seda };
				break;

			case projector: // projector
				// icons: off, on, grey
				resources = new int[] { R.drawable.ir_prvky_projektor_bila, R.drawable.ir_prvky_projektor_modra,
						R.drawable.ir_prvky_projektor_seda };
				break;
				
			case homecinema: // homecinema
				// icons: off, on, grey
				resources = new int[] { R.drawable.ir_prvky_home_cinema_bila, R.drawable.ir_prvky_home_cinema_modra,
						R.drawable.ir_prvky_home_cinema_seda };
				break;
				

			case DVD: // DVD
				// icons: off, on, grey
				resources = new int[] { R.drawable.ir_prvky_dvd_bila, R.drawable.ir_prvky_dvd_modra,
						R.drawable.ir_prvky_dvd_seda };
				break;

			case bluray: // bluray
				// icons: off, on, grey
				resources = new int[] { R.drawable.ir_prvky_bluray_bila, R.drawable.ir_prvky_bluray_modra,
						R.drawable.ir_prvky_bluray_seda };
				break;

			case amplifier: // amplifier
				// icons: off, on, grey
				resources = new int[] { R.drawable.ir_prvky_reproduktor_bila, R.drawable.ir_prvky_reproduktor_modra,
						R.drawable.ir_prvky_reproduktor_seda };
				break;

		}

		return resources;
	}

	/**
	 * Returns small list icons in {off, on} order. This is the reverse of roomIcons, which uses
	 * {on, off}, so code shared between the two must not reuse indices blindly.
	 */
	public static int[] deviceIcons(DeviceType deviceType) {

		int[] resources;

		switch (deviceType) {

		case irrigation: // irrigation
			resources = new int[] { R.drawable.icon_irrigation_off, R.drawable.icon_irrigation }; // icons: off, on
			break;

		case rgbLight: // RGB light
			resources = new int[] { R.drawable.icon_rgb_ligh_off, R.drawable.icon_rgb_ligh }; // icons: off, on
			break;

		case light: // light
		// Falls through so that dimmed lights use the plain light icons here, while
		// deviceStateImages gives them their own dimming images.
		case dimmedLight:
			resources = new int[] { R.drawable.icon_light_off, R.drawable.icon_light }; // icons: off, on
			break;

		case appliance: // device
			resources = new int[] { R.drawable.icon_appliance_off, R.drawable.icon_appliance }; // icons: off, on
			break;

		// The temperature area, heating and thermometer types all collapse to one heating icon
		// pair. The five-image layout from deviceStateImages does not apply here.
		case temperatureRegulationArea: // temperature regulation area
		case heating: // heating
		case thermometer: // thermometer
			resources = new int[] { R.drawable.icon_heating_off, R.drawable.icon_heating }; // icons: off, on
			break;

		case lamp: // lamp
			resources = new int[] { R.drawable.icon_lamp_off, R.drawable.icon_lamp }; // icons: off, on
			break;

		case ventilation: // ventilation
			resources = new int[] { R.drawable.icon_ventilation_off, R.drawable.icon_ventilation }; // icons: off, on
			break;

		case dehumidifier: // dehumidifier
			resources = new int[] { R.drawable.icon_dehumidifier_off, R.drawable.icon_dehumidifier }; // icons: off, on
			break;

		case gate: // gate
			resources = new int[] { R.drawable.icon_gate_off, R.drawable.icon_gate }; // icons: off, on
			break;

		case detector: // detector
			resources = new int[] { R.drawable.icon_detector_off, R.drawable.icon_detector }; // icons: off, on
			break;

		case blinds: // blinds
			resources = new int[] { R.drawable.icon_blinds_off, R.drawable.icon_blinds }; // icons: off, on
			break;

		case climatization: // climatize
			resources = new int[] { R.drawable.icon_climatization_off, R.drawable.icon_climatization }; // icons: off,
																										// on
			break;

		// Catches every type without its own icon, including shutters, TV, camera and the IR
		// devices, and gives them the generic on/off pair.
		default:
			resources = new int[] { R.drawable.icon_all_on_off_off, R.drawable.icon_all_on_off };
			break;
		}

		return resources;
	}

	/**
	 * Returns {on, off}, with the active image first, which is the opposite of the device icon
	 * arrays. Cellar has no case, so it gets the misc images from the shared default.
	 */
	public static int[] roomIcons(RoomType roomType) {

		int[] resources;

		switch (roomType) {

		case garage: // garage
			resources = new int[] { R.drawable.garaz_on, R.drawable.garaz_off }; // icons: on, off
			break;

		case bar: // bar
			resources = new int[] { R.drawable.bar_on, R.drawable.bar_off }; // icons: on, off
			break;

		// Reuses the TV drawables that deviceStateImages uses for the TV device, so a living room
		// and a TV device show the same pictures.
		case living_room: // living room
			resources = new int[] { R.drawable.tv_on, R.drawable.tv_off }; // icons: on, off
			break;

		case guestroom: // guestroom
			resources = new int[] { R.drawable.host_on, R.drawable.host_off }; // icons: on, off
			break;

		case garden: // garden
			resources = new int[] { R.drawable.garden_on, R.drawable.garden_off }; // icons: on, off
			break;

		case bathroom: // bathroom
			resources = new int[] { R.drawable.sprcha_on, R.drawable.sprcha_off }; // icons: on, off
			break;

		case child_room: // child room
			resources = new int[] { R.drawable.detsky_pokoj_on, R.drawable.detsky_pokoj_off }; // icons: on, off
			break;

		case bedroom: // bedroom
			resources = new int[] { R.drawable.loznice_on, R.drawable.loznice_off }; // icons: on, off
			break;

		case laundry: // laundry
			resources = new int[] { R.drawable.pradelna_on, R.drawable.pradelna_off }; // icons: on, off
			break;

		// Uses the blue/white image pair in place of on/off variants. The blue image sits in the
		// "on" slot, and ground_floor follows the same pattern.
		case floor: // floor
			resources = new int[] { R.drawable.poschodi_modra, R.drawable.poschodi_bila }; // icons: on, off
			break;

		case ground_floor: // ground floor
			resources = new int[] { R.drawable.prizemi_modra, R.drawable.prizemi_bila }; // icons: on, off
			break;

		case kitchen: // kitchen
			resources = new int[] { R.drawable.kuchyn_on, R.drawable.kuchyn_off }; // icons: on, off
			break;

		case hall: // hall
			resources = new int[] { R.drawable.hala_on, R.drawable.hala_off }; // icons: on, off
			break;

		case dining_room: // dining room
			resources = new int[] { R.drawable.jidelna_on, R.drawable.jidelna_off }; // icons: on, off
			break;

		case workroom: // workroom
			resources = new int[] { R.drawable.dilna_on, R.drawable.dilna_off }; // icons: on, off
			break;

		case study: // study
			resources = new int[] { R.drawable.studovna_on, R.drawable.studovna_off }; // icons: on, off
			break;

		case pool: // pool
			resources = new int[] { R.drawable.bazen_on, R.drawable.bazen_off }; // icons: on, off
			break;

		case toilet: // toilet
			resources = new int[] { R.drawable.wc_on, R.drawable.wc_off }; // icons: on, off
			break;

		// Misc shares the default branch. It is the last group, so leaving out break cannot cause
		// fall-through into another case.
		case misc: // misc
		default:
			resources = new int[] { R.drawable.jine_on, R.drawable.jine_off }; // icons: on, off

		}

		return resources;

	}

	/**
	 * Returns a localized display name for the listed types. Any other type shows its enum label
	 * from getLabel, which is not passed through resources, so adding a localized name means
	 * adding a case here.
	 */
	public static String deviceTypeName(DeviceType deviceType) {
		String name;

		switch (deviceType) {

		case irrigation: // irrigation
			name = Application.getStringRes(R.string.irrigation);
			break;

		case rgbLight: // RGB light
			name = Application.getStringRes(R.string.rgbLight);
			break;

		case light: // light
			name = Application.getStringRes(R.string.light);
			break;

		case dimmedLight: // dimmed light
			name = Application.getStringRes(R.string.dimmedLight);
			break;

		case appliance: // device
			name = Application.getStringRes(R.string.appliance);
			break;

		// The temperature regulation area falls through to heating, so both are displayed with the
		// same name.
		case temperatureRegulationArea: // temperature regulation area
		case heating: // heating
			name = Application.getStringRes(R.string.heating);
			break;

		case thermometer: // thermometer
			name = Application.getStringRes(R.string.thermometer);
			break;

		case lamp: // lamp
			name = Application.getStringRes(R.string.lamp);
			break;

		case ventilation: // ventilation
			name = Application.getStringRes(R.string.ventilation);
			break;

		case dehumidifier: // dehumidifier
			name = Application.getStringRes(R.string.dehumidifier);
			break;

		case gate: // gate
			name = Application.getStringRes(R.string.gate);
			break;

		case detector: // detector
			name = Application.getStringRes(R.string.detector);
			break;

		case blinds: // blinds
			name = Application.getStringRes(R.string.blinds);
			break;

		case climatization: // climatization
			name = Application.getStringRes(R.string.climatization);
			break;

		// Types such as shutters, TV or camera end up here and show their raw label.
		default: // ostatni
			name = deviceType.getLabel();
			break;
		}

		return name;
	}

	/**
	 * Covers the same rooms as roomIcons plus cellar. Any RoomType without a case here falls back
	 * to its getLabel text, which is not localized.
	 */
	public static String roomName(RoomType roomType) {
		String name;

		switch (roomType) {

		case toilet: // toilet
			name = Application.getStringRes(R.string.toilet);
			break;

		case garden: // garden
			name = Application.getStringRes(R.string.garden);
			break;

		case cellar: // cellar
			name = Application.getStringRes(R.string.cellar);
			break;

		case dining_room: // dining room
			name = Application.getStringRes(R.string.diningroom);
			break;

		case pool: // pool
			name = Application.getStringRes(R.string.pool);
			break;

		case misc: // misc
			name = Application.getStringRes(R.string.misc);
			break;

		case laundry: // laundry
			name = Application.getStringRes(R.string.laundry);
			break;

		case bathroom: // bathroom
			name = Application.getStringRes(R.string.bathroom);
			break;

		case living_room: // living room
			name = Application.getStringRes(R.string.livingroom);
			break;

		case bar: // bar
			name = Application.getStringRes(R.string.bar);
			break;

		case garage: // garage
			name = Application.getStringRes(R.string.garage);
			break;

		case guestroom: // guestroom
			name = Application.getStringRes(R.string.guestroom);
			break;

		case study: // study
			name = Application.getStringRes(R.string.study);
			break;

		case workroom: // workroom
			name = Application.getStringRes(R.string.workroom);
			break;

		case child_room: // child room
			name = Application.getStringRes(R.string.childRoom);
			break;

		case bedroom: // bedroom
			name = Application.getStringRes(R.string.bedroom);
			break;

		case hall: // hall
			name = Application.getStringRes(R.string.hall);
			break;

		case kitchen: // kitchen
			name = Application.getStringRes(R.string.kitchen);
			break;

		case ground_floor: // ground floor
			name = Application.getStringRes(R.string.groundFloor);
			break;

		case floor: // floor
			name = Application.getStringRes(R.string.floor);
			break;

		default: // rest
			name = roomType.getLabel();
			break;
		}

		return name;
	}

	/**
	 * Treats mode codes 2, 3 and 4 as attenuation, normal and comfort. Every other value,
	 * including 1, 0 and negatives, falls to the minimum image. So a corrupt mode shows as minimum
	 * instead of failing.
	 */
	public static int heatingModeIcon(int mode) {
		int resourceId;

		switch (mode) {

		case 2: // attenuation
			resourceId = R.drawable.nastaveni_topeni_obdelnik_utlum;
			break;

		case 3: // normal
			resourceId = R.drawable.nastaveni_topeni_obdelnik_normal;
			break;

		case 4: // comfort
			resourceId = R.drawable.nastaveni_topeni_obdelnik_komfort;
			break;

		default: // minimum
			resourceId = R.drawable.nastaveni_topeni_obdelnik_minimum;
			break;
		}

		return resourceId;
	}

	/**
	 * Uses the same code mapping as heatingModeIcon, so the color and image always agree. For
	 * example, mode 3 gives rgb(245,134,60) with the normal image, and mode 7 gives rgb(0,192,243)
	 * with the minimum image.
	 */
	public static int heatingModeColor(int mode) {
		int color;

		switch (mode) {

		case 2: // attenuation
			color = Color.rgb(147, 162, 108);
			break;

		case 3: // normal
			color = Color.rgb(245, 134, 60);
			break;

		case 4: // comfort
			color = Color.rgb(238, 45, 38);
			break;

		default: // minimum
			color = Color.rgb(0, 192, 243);
			break;
		}

		return color;
	}

	/**
	 * Unlike the icon and color lookups, this one returns 0 for any code outside 1 to 4 instead of
	 * falling back to minimum. Because 0 is not a valid resource id, a caller must check for 0
	 * before resolving the result as a string.
	 */
	public static int heatingModeName(int mode) {
		int name = 0;

		switch (mode) {

		case 1: // minimum
			name = R.string.heat_mode_minimum;
			break;

		case 2: // attenuation
			name = R.string.heat_mode_attenuation;
			break;

		case 3: // normal
			name = R.string.heat_mode_normal;
			break;

		case 4: // comfort
			name = R.string.heat_mode_comfort;
			break;

		default:
			break;
		}

		return name;
	}

	/**
	 * Picks a mode label from a numeric state whose meaning depends on the output type. Switch
	 * outputs count from 0 (0 off, 1 on), while the other types count from 1. State 5 means "on"
	 * for dimming but "4th mode" for rgb and white. Any state or output type not listed returns 0,
	 * so callers must handle a missing label.
	 */
	public static int deviceModeName(int state, OutputType output) {
		int mode = 0;

		switch (output) {

		// The braces give each inner switch its own block. The break after the inner switch is
		// what keeps control from falling into the next output type.
		case switch_type: {
			switch (state) {
			case 0: // off
				mode = R.string.device_mode_off;
				break;

			case 1: // on
				mode = R.string.device_mode_on;
				break;

			default:
				break;
			}
			break;
		}

		// Shutters recognise only 1 (up) and 2 (down). A stopped or any other state yields 0.
		case shutters_type: {
			switch (state) {
			case 1: // up
				mode = R.string.device_mode_up;
				break;

			case 2: // down
				mode = R.string.device_mode_down;
				break;

			default:
				break;
			}
			break;
		}

		// Dimming supports three intermediate modes between off (1) and on (5).
		case diming_type: {
			switch (state) {
			case 1: // off
				mode = R.string.device_mode_off;
				break;

			case 2: // 1st mode
				mode = R.string.device_mode_1;
				break;

			case 3: // 2nd mode
				mode = R.string.device_mode_2;
				break;

			case 4: // 3rd mode
				mode = R.string.device_mode_3;
				break;

			case 5: // on
				mode = R.string.device_mode_on;
				break;

			default:
				break;
			}
			break;
		}

		// RGB and white outputs have four numbered modes after off and no separate "on" label. For
		// example, state 5 resolves to device_mode_4.
		case rgb: {
			switch (state) {
			case 1: // off
				mode = R.string.device_mode_off;
				break;

			case 2: // 1st mode
				mode = R.string.device_mode_1;
				break;

			case 3: // 2nd mode
				mode = R.string.device_mode_2;
				break;

			case 4: // 3rd mode
				mode = R.string.device_mode_3;
				break;

			case 5: // 4th mode
				mode = R.string.device_mode_4;
				break;

			default:
				break;
			}
			break;
		}

		case white: {
			switch (state) {
			case 1: // off
				mode = R.string.device_mode_off;
				break;

			case 2: // 1st mode
				mode = R.string.device_mode_1;
				break;

			case 3: // 2nd mode
				mode = R.string.device_mode_2;
				break;

			case 4: // 3rd mode
				mode = R.string.device_mode_3;
				break;

			case 5: // 4th mode
				mode = R.string.device_mode_4;
				break;

			default:
				break;
			}
			break;
		}

		default:
			break;
		}

		return mode;
	}

	/**
	 * Each array repeats the same drawable in both slots. Callers can still index by on/off state,
	 * but they always get one image per output type.
	 */
	public static int[] outputIcons(OutputType output) {
		int[] resources;

		switch (output) {

		case shutters_type: // shutters
			resources = new int[] { R.drawable.zaluzie_on, R.drawable.zaluzie_on }; // icons: on, on
			break;

		case diming_type: // dimming
			resources = new int[] { R.drawable.stmivani_on, R.drawable.stmivani_on }; // icons: on, on
			break;

		case rgb: // rgb
			resources = new int[] { R.drawable.rgb_on, R.drawable.rgb_on }; // icons: on, on
			break;

		case white: // white
			resources = new int[] { R.drawable.svetlo_on, R.drawable.svetlo_on }; // icons: on, on
			break;

		// Switch outputs share the default branch, so any unlisted OutputType also gets the on/off
		// heat image.
		case switch_type: // switch
		default:
			resources = new int[] { R.drawable.on_off_off_heat, R.drawable.on_off_off_heat };
			break;
		}

		return resources;
	}

	/**
	 * Only indoor and outdoor channels get specific labels. Every other ChannelType is shown with
	 * the generic temperature sensor string.
	 */
	public static int sensorName(ChannelType channelType) {
		int name;

		switch (channelType) {
		case temperatureIn: // Indoor temperature sensor
			name = R.string.heat_cool_indoor_temperature_sensor;
			break;

		case temperatureOut: // Outdoor temperature sensor
			name = R.string.heat_cool_outdoor_temperature_sensor;
			break;

		default:
			name = R.string.heat_cool_temperature_sensor;
			break;
		}

		return name;
	}

	/**
	 * Only the newest state gets the "new" icon. Updated and every other state share the "exists"
	 * icon, even though elanMessage gives updated its own text.
	 */
	public static int elanIcon(SyncState syncState) {
		int icon;

		switch (syncState) {
		case newest:
			icon = R.drawable.ic_elan_new;
			break;
		default:
			icon = R.drawable.ic_elan_exists;
			break;
		}

		return icon;
	}

	/**
	 * Unlike elanIcon, this separates three outcomes: updated, newest, and everything else, which
	 * is reported as already saved.
	 */
	public static int elanMessage(SyncState syncState) {
		int name;

		switch (syncState) {
		case updated:
			name = R.string.elan_updated_elan;
			break;
		case newest:
			name = R.string.elan_new_elan;
			break;
		default:
			name = R.string.elan_already_saved;
			break;
		}

		return name;
	}

}
