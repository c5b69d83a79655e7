package cz.dratemex.ihcmarf.elan;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.SearchService;

/**
 * Posted with a 1000 ms delay; does nothing when fragment.getActivity() is null by then.
 */
class StartSearchRunnable implements Runnable {

    final ElanSearchFragment fragment;

    StartSearchRunnable(ElanSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.k() != null) {
            fragment.k().startService(new Intent(fragment.k(), SearchService.class));
        }
    }
}
