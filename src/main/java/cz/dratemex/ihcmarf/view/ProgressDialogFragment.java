package cz.dratemex.ihcmarf.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import cz.dratemex.ihc_marfpromo.R;

/**
 * Simple indefinite progress dialog, the message depends on the passed String resource.
 */
public class ProgressDialogFragment extends android.support.v4.app.k {

	public static ProgressDialogFragment newInstance(int msg) {
		ProgressDialogFragment f = new ProgressDialogFragment();

		Bundle b = new Bundle();
		b.putInt("msg", msg);

		f.g(b);

		return f;
	}

	/**
	 * Overload that also stores the noCancel flag. The other overload leaves it unset.
	 */
	public static ProgressDialogFragment newInstance(int msg, boolean b) {
		ProgressDialogFragment f = new ProgressDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("msg", msg);
		bundle.putBoolean("noCancel", b);

		f.g(bundle);

		return f;
	}

	@Override
	public Dialog c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		ProgressDialog dialog = new ProgressDialog(k());
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setTitle(R.string.waitPls);
		dialog.setMessage(a(j().getInt("msg")));
		// A missing flag reads as true. Dialog.setCanceledOnTouchOutside(true) also makes the
		// dialog cancelable, which overrides the false set above. Only passing false keeps the
		// dialog uncancelable.
		dialog.setCanceledOnTouchOutside(j().getBoolean("noCancel", true));
		return dialog;
	}

	public void updateMessage(int msg) {
		((ProgressDialog) c()).setMessage(a(msg));
	}

	@Override
	public void a(android.support.v4.app.t manager, String tag) {
		android.support.v4.app.ah ft = manager.a();
		ft.a(this, tag);
		ft.b();
	}
}
