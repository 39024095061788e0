/*
 * Progress dialog fragment for the download. The indeterminate flag travels in the fragment
 * arguments, so onCreateDialog reads it back even when the system rebuilds the fragment.
 */
package com.valdatro.JWBible;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Progress dialog shown while the Bible file downloads.
 */
public class ProgDialogFragment extends DialogFragment {

	static ProgDialogFragment newInstance(boolean indeterminate) {
		ProgDialogFragment fragment = new ProgDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("indeterminate", indeterminate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.downloading));
		dialog.setIndeterminate(getArguments().getBoolean("indeterminate"));
		// Set on the fragment rather than on the dialog, this keeps back presses and outside taps
		// from dismissing the download dialog.
		setCancelable(false);
		return dialog;
	}
}
