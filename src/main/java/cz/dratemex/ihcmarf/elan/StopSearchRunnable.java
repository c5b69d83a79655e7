/*
 * Used by ElanSearchFragment on resume and refresh. It is queued with the same 1000 ms delay as
 * the start but posted first, so the old search service stops before the new start request.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.SearchService;

/**
 * Delayed counterpart of StartSearchRunnable, with the same null check on fragment.getActivity().
 */
class StopSearchRunnable implements Runnable {
    final ElanSearchFragment fragment;

    StopSearchRunnable(ElanSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().stopService(new Intent(fragment.getActivity(), SearchService.class));
        }
    }
}
