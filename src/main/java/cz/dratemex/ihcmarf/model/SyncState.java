/*
 * Sync states recorded by SyncInfo: updated, saved or newest.
 */
package cz.dratemex.ihcmarf.model;

public enum SyncState {
	updated, saved, newest
}
