/*
 * Both factories store a string resource id as the message, and the second also stores the
 * "noCancel" flag. The flag is passed to setCanceledOnTouchOutside and defaults to true when
 * absent. onCreateDialog builds a new indeterminate ProgressDialog from these arguments, and
 * updateMessage can swap the text later.
 */
package cz.dratemex.ihcmarf.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import cz.dratemex.ihc_marfpromo.R;

/**
 * Simple indefinite progress dialog, the message depends on the passed String resource.
 */
public class ProgressDialogFragment extends android.support.v4.app.DialogFragment {

	public static ProgressDialogFragment newInstance(int msg) {
		ProgressDialogFragment f = new ProgressDialogFragment();

		Bundle b = new Bundle();
		b.putInt("msg", msg);

		f.setArguments(b);

		return f;
	}

	public static ProgressDialogFragment newInstance(int msg, boolean b) {
		ProgressDialogFragment f = new ProgressDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("msg", msg);
		bundle.putBoolean("noCancel", b);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setTitle(R.string.waitPls);
		dialog.setMessage(getString(getArguments().getInt("msg")));
		dialog.setCanceledOnTouchOutside(getArguments().getBoolean("noCancel", true));
		return dialog;
	}

	/**
	 * Valid only while the dialog exists, since getDialog is cast to ProgressDialog.
	 */
	public void updateMessage(int msg) {
		((ProgressDialog) getDialog()).setMessage(getString(msg));
	}

	/**
	 * Closes the dialog (ProgressDialogManager).
	 */
	public void dismissProgress() {
		dismiss();
	}

	public void setCancellable(boolean cancellable) {
		setCancelable(cancellable);
	}

	@Override
	public void show(android.support.v4.app.FragmentManager manager, String tag) {
		// The fragment is added with commitAllowingStateLoss, so showing it after the activity has
		// saved its state does not throw.
		android.support.v4.app.FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}
