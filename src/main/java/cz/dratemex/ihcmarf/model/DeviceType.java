/*
 * Enumerates device kinds, each carrying a display label that fromLabel matches against text to
 * find the kind.
 */
package cz.dratemex.ihcmarf.model;

public enum DeviceType {
    notDefined("notDefined"),
    light("light"),
    dimmedLight("dimmed light"),
    heating("heating"),
    thermometer("thermometer"),
    blinds("blinds"),
    rgbLight("rgb light"),
    irrigation("irrigation"),
    appliance("appliance"),
    lamp("lamp"),
    ventilation("ventilation"),
    dehumidifier("dehumidifier"),
    gate("gate"),
    detector("detector"),
    climatization("climatization"),
    temperatureRegulationArea("temperature regulation area"),
    homecinema("home cinema"),
    bluray("blue ray"),
    projector("projector"),
    amplifier("amplifier"),
    airconditioning("air conditioning"),
    shutters("shutters"),
    camera("camera"),
    TV("TV"),
    lock("lock"),
    DVD("DVD");
    private String label;

    DeviceType(String strLabel) {
        this.label = strLabel;
    }

    /**
     * Replaces the label on the constant itself, and enum constants are shared, so the new label
     * is seen everywhere that constant is used.
     */
    public DeviceType setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Matches labels exactly and case-sensitively, e.g. "dimmed light" gives dimmedLight; an
     * unmatched label is written onto notDefined, which is then returned, so notDefined's label
     * reads the last unmatched text.
     */
    public static DeviceType fromLabel(String label) {
        for (DeviceType type : DeviceType.values()) {
            if (type.label.equals(label))
                return type;
        }
        return DeviceType.notDefined.setLabel(label);
    }
}
