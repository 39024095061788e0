/*
 * Builds the search dialog as a themed AlertDialog from the searchdialog layout, with its OK
 * button closing it and the soft keyboard kept hidden when it opens.
 */
package com.valdatro.JWBible.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valdatro.JWBible.R;

public class SearchDialogFragment extends DialogFragment {

    @SuppressLint("NewApi") @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Log.d("dialogfragment", "onCreateDialog");
    	android.app.AlertDialog.Builder builder = 
				new android.app.AlertDialog.Builder(getActivity(), R.style.NotesTheme);

    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	View view = inflater.inflate(R.layout.searchdialog, null);
    	builder.setView(view);
    	// The dialog is created before the listener is set so the click handler can capture it as
    	// a final local and dismiss it.
    	final AlertDialog aDialog = builder.create();
    	final Button button = (Button) view.findViewById(R.id.buttonNotesOk);
    	button.setOnClickListener(new View.OnClickListener() {
    	
    		@Override
    		public void onClick(View v) {
    			aDialog.dismiss();
    			
    		}
    	});
    	// The window only exists once create has run, so the keyboard mode is set here rather than
    	// on the builder.
    	Window window = aDialog.getWindow();
    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	return aDialog;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
    
    
}
