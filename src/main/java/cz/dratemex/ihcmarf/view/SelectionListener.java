package cz.dratemex.ihcmarf.view;

/**
 * This interface is listener of selected items.
 * */
public interface SelectionListener {
    /**
     * This method is fired when item was selected.
     * @param itemPos Current selected position.
     * */
    public void onItemSelected(int itemPos);

    /**
     * This method is fired when item was deselected.
     * @param itemPos Position of deselected item.
     * */
    public void onItemDeselected(int itemPos);
}
