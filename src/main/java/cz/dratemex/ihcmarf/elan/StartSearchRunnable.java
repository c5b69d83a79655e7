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
        if (fragment.getActivity() != null) {
            fragment.getActivity().startService(new Intent(fragment.getActivity(), SearchService.class));
        }
    }
}
