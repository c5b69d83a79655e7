/*
 * Lists the supported camera kinds and maps each one to a string resource for display, and maps a
 * displayed label back to a kind. getLabelResId and fromLabel compare against the same resources,
 * so a label produced by one resolves back through the other.
 */
package cz.dratemex.ihcmarf.model;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;

public enum CameraType {
	DrateMex,
	Axis,
	Foscam,
	Dahua,
	Nest,
	Custom;
	
	public int getLabelResId() {
		int resId;
		switch(this) {
		case DrateMex:
			resId = R.string.camera_type_elko_ep; break;
		case Axis:
			resId = R.string.camera_type_axis; break;
		case Foscam:
			resId = R.string.camera_type_foscam; break;
		case Dahua:
			resId = R.string.camera_type_dahua; break;
		case Nest:
			resId = R.string.camera_type_nest; break;
		case Custom:
			resId = R.string.camera_type_custom; break;
		// Every constant has its own case, so this branch is not reached; 0 would mean no
		// resource.
		default:
			resId = 0;
		}
		return resId;
	}
	
	public static CameraType fromLabel(String label) {
		CameraType type;
		if (label.equals(Application.getStringRes(R.string.camera_type_elko_ep))) {
			type = CameraType.DrateMex;
		} else if (label.equals(Application.getStringRes(R.string.camera_type_custom))) {
			type = CameraType.Custom;
		} else if (label.equals(Application.getStringRes(R.string.camera_type_foscam))) {
			type = CameraType.Foscam;
		} else if (label.equals(Application.getStringRes(R.string.camera_type_dahua))) {
			type = CameraType.Dahua;
		} else if (label.equals(Application.getStringRes(R.string.camera_type_nest))) {
			type = CameraType.Nest;
		} else  {
			// Any label that matches none of the resources above falls through to Axis, including
			// the Axis label itself; a null label throws NullPointerException on equals.
			type = CameraType.Axis;
		}
		return type;
	}
	
}
