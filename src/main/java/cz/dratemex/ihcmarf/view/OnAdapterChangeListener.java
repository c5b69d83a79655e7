package cz.dratemex.ihcmarf.view;

/**
 * This interface is listener of changed adapter.
 * */
interface OnAdapterChangeListener {
    /**
     * This method is fired when adapter was change.
     * @param oldAdapter Old adapter.
     * @param newAdapter New adapter.
     * */
    public void onAdapterChanged(android.support.v4.view.PagerAdapter oldAdapter, android.support.v4.view.PagerAdapter newAdapter);
}
