/*
 * Receivers compare with ==; BaseConnectedActivity reacts only to CONNECTION_EVENT_FAILURE.
 */
package cz.dratemex.ihcmarf.activity;

/**
 * Controller connection states, sent as the Serializable extra CONNECTION_STATE of
 * <pkg>ELAN_CONNECTION_CHANGED.
 */
public enum ConnectionStateEvent {
	CONNECTION_EVENT_CONNECTED,
	CONNECTION_EVENT_FAILURE,
	CONNECTION_EVENT_CONNECTING
}
