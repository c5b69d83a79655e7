/*
 * Restores the floating voice icon to its idle image; VoicePopUp posts it two seconds after a
 * recognition result.
 */
package cz.dratemex.ihcmarf.voice;

import cz.dratemex.ihc_marfpromo.R;

class ResetIconRunnable implements Runnable {
	final VoicePopUp service;

	ResetIconRunnable(VoicePopUp vpu) {
		service = vpu;
	}

	@Override
	public void run() {
		service.icon.setImageResource(R.drawable.hlas_steady);
	}
}
