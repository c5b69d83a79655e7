package cz.dratemex.ihcmarf.model;

import java.util.Arrays;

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

    /**
     * Energy meter unit: address, password and the session state of its UDP protocol.
     */
    public String ip;
    public int port;
    public int password;
    /**
     * The 8 token bytes as signed numbers separated by spaces, "" when there is none.
     */
    public String authorizationToken;
    public int timezoneOffset;
    public long lastCommunication;
    public String deviceTime;
    public String firmwareVersion;

    public byte[] getTokenBytes() {
        byte[] token = new byte[8];
        if (authorizationToken == null || authorizationToken.trim().length() == 0) {
            return token;
        }
        String[] parts = authorizationToken.trim().split(" ");
        for (int i = 0; i < parts.length && i < token.length; i++) {
            token[i] = (byte) Integer.parseInt(parts[i]);
        }
        return token;
    }

    /**
     * A token of 8 bytes that are not all zero.
     */
    public boolean hasValidToken() {
        if (authorizationToken == null || authorizationToken.trim().length() == 0) {
            return false;
        }
        if (authorizationToken.trim().split(" ").length != 8) {
            return false;
        }
        for (byte b : getTokenBytes()) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDifferent(byte[] first, byte[] second) {
        return !Arrays.equals(first, second);
    }

}
