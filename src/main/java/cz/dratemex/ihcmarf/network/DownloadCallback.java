/*
 * Tells a caller whether a firmware download ended successfully (true) or not (false).
 */
package cz.dratemex.ihcmarf.network;

/**
 * umožňuje definovat vlastní callback po ukončení stahování.
 */
public interface DownloadCallback {
    public void onDownloadFinished(boolean download_status_success);
}
