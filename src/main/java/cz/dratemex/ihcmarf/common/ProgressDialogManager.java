/*
 * Tracks one progress dialog shared across the app: both show methods dismiss any tracked dialog
 * before showing a new one, showOrUpdate reuses the tracked one, and dismiss clears it.
 */
package cz.dratemex.ihcmarf.common;

import android.support.v4.app.FragmentManager;

import cz.dratemex.ihcmarf.view.ProgressDialogFragment;

public enum ProgressDialogManager {
    INSTANCE;

    /**
     * Null when no dialog is tracked; every caller shares this one reference.
     */
    private ProgressDialogFragment dialog;


    public void show(int message, FragmentManager fragmentManager, String tag) {
        if (dialog != null) {
            dialog.dismissProgress();
            dialog = null;
        }
        dialog = ProgressDialogFragment.newInstance(message);
        dialog.show(fragmentManager, tag);
    }

    public void show(int message, FragmentManager fragmentManager, String tag, boolean cancelable) {
        if (dialog != null) {
            dialog.dismissProgress();
            dialog = null;
        }
        dialog = ProgressDialogFragment.newInstance(message, cancelable);
        dialog.show(fragmentManager, tag);
    }


    /**
     * Show progress dialog or if already showing update message id
     */
    public void showOrUpdate(int message, FragmentManager fragmentManager, String tag) {
        // Only the message changes, so the fragment manager and tag passed now are ignored for an
        // existing dialog.
        if (dialog != null) {
            dialog.updateMessage(message);
        } else {
            dialog = ProgressDialogFragment.newInstance(message);
            dialog.setCancellable(false);
            dialog.show(fragmentManager, tag);
        }
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismissProgress();
            }
            // Cleared even when no dialog was tracked; if dismissProgress throws
            // IllegalStateException, the exception is printed and the reference is kept.
            dialog = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
