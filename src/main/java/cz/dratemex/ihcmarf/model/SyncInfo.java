/*
 * Mutable record of sync state, timestamp and name; the timestamp reads -1 until setTimestamp is
 * called.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

public class SyncInfo implements Serializable {
	SyncState state;
	long timestamp = -1;
	String name;

	public SyncState getState() {
		return state;
	}

	public void setState(SyncState state) {
		this.state = state;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
