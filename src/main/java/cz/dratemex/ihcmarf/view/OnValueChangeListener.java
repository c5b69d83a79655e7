package cz.dratemex.ihcmarf.view;

/**
 * Interface for listening values in upside down.
 * */
public interface OnValueChangeListener {
    /**
     * Method called when value state changed.
     * @param position Position of device after upside down.
     * @param value Value of device after upside down.
     * @param state State of device after upside down.
     * */
    public void onValueChanged(int position, int value, int state);

    /**
     * Method called when new value selected.
     * @param value Selected value in upside down.
     * */
    public void onValueSelected(int value);

    /**
     * Method called when state of upside down device changed.
     * @param position Position of selected device change.
     * @param state State of device after change.
     * */
    public void onStateChanged(int position, boolean state);
}
