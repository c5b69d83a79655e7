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
        if (fragment.k() != null) {
            fragment.k().stopService(new Intent(fragment.k(), SearchService.class));
        }
    }
}
