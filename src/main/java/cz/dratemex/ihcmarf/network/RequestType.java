/*
 * Kinds of request passed in the requestType extra to RequestService.
 */
package cz.dratemex.ihcmarf.network;

public enum RequestType {
    install,
    configuration,
    device,
    devices,
    irDevice,
    states,
    energy, checkErrors, automat, weather
}
