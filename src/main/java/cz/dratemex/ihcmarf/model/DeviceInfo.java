package cz.dratemex.ihcmarf.model;

public class DeviceInfo {
    public String name;
    /**
     * Stays heating until a caller assigns another mode.
     */
    public ControlMode type = ControlMode.heating;
    public long updatedAt;

    public String[] options;

    public String unit;
    public String iconName;
    public String description;


}
