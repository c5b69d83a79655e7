/*
 * Takes the controller's reply to an IR learning request and records the learned code under one
 * action name. The code is added to the activity's irCodes so a discard can delete it later. It
 * also goes into a new entry that holds the code list, a null type and the current LED index, and
 * that entry is stored in both learnedActions and actionsInfo. Afterwards, any attached remote or
 * climatization fragment redraws its buttons, the four fixed keys are highlighted again and the
 * waiting dialog is closed.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.remote.ClimatizationFragment;
import cz.dratemex.ihcmarf.remote.RemoteControlFragment;
import cz.dratemex.ihcmarf.remote.RemoteControlFragment2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IrCodeResponseListener implements Response.Listener<JSONObject> {
	final IrControllerActivity activity;
	final JSONArray codesArray;
	final JSONObject codeEntry;
	final JSONObject actionsOut;
	final String actionName;
	final FragmentManager fragmentManager;

	/**
	 * The JSON objects come new from a single learnIrCode call, so codesArray ends up holding only
	 * this one code.
	 */
	IrCodeResponseListener(final IrControllerActivity activity, final JSONArray codesArray,
						   final JSONObject codeEntry, final JSONObject actionsOut,
						   final String actionName, final FragmentManager fragmentManager) {
		this.activity = activity;
		this.codesArray = codesArray;
		this.codeEntry = codeEntry;
		this.actionsOut = actionsOut;
		this.actionName = actionName;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// The code is kept as an int so ConfirmExitListener can build the DELETE path from it.
			activity.irCodes.add(response.getInt("ir code"));
			codesArray.put(response.get("ir code"));
			codeEntry.put("ir codes", codesArray);
			codeEntry.put("type", JSONObject.NULL);
			codeEntry.put("ir LED", activity.ledIndex);
			actionsOut.put(actionName, codeEntry);
			activity.learnedActions.put(actionName, codeEntry);
			activity.actionNames.add(actionName);
			// Every learned name is copied into actionsInfo, not just the current one. Both
			// branches leave actionsInfo mapping the name to its entry in learnedActions.
			for (int i = 0; i < activity.actionNames.size(); i++) {
				if (activity.actionsInfo.has(activity.actionNames.get(i))) {
					activity.actionsInfo.remove(activity.actionNames.get(i));
					activity.actionsInfo.put(activity.actionNames.get(i), activity.learnedActions.get(activity.actionNames.get(i)));
				} else {
					activity.actionsInfo.put(activity.actionNames.get(i), activity.learnedActions.get(activity.actionNames.get(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This part runs outside the try block, so the dialog is still closed and the keys
		// refreshed when reading the reply throws a JSONException.
		if (fragmentManager.getFragments().size() > 0) {
			for (Fragment fragment : fragmentManager.getFragments()) {
				if (fragment instanceof RemoteControlFragment2) {
					((RemoteControlFragment2) fragment).refreshButtons();
				}
				if (fragment instanceof RemoteControlFragment) {
					((RemoteControlFragment) fragment).updateButtons();
				}
				if (fragment instanceof ClimatizationFragment) {
					((ClimatizationFragment) fragment).refreshKeyButtons();
				}
			}
		}
		activity.showAllKeys();
		activity.progressDialog.dismiss();
	}
}
