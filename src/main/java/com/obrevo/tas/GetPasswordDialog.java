/*
 * A dialog with a single password field that reports the typed text to the host activity when OK
 * is pressed. onAttach requires the host to implement GetPasswordDialogListener. onCreateDialog
 * focuses the field and raises the soft keyboard once the view is attached.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class GetPasswordDialog extends DialogFragment {
	

	public interface GetPasswordDialogListener {
        public void onGetPasswordPositiveClick(String password);
    }

    private GetPasswordDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // The cast fails for a host without the interface, and attaching then fails with a
            // message naming that host.
            mListener = (GetPasswordDialogListener) activity;
            Log.i("TovFace", "attach");
        } catch (ClassCastException e) {
            Log.i("TovFace", "not attach");
        throw new ClassCastException(activity.toString()
                + " must implement GetPasswordDialogListener");
        }
        
        
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_getpassword, null);
        final EditText edtPassword = (EditText) view.findViewById(R.id.getpassword_edit_password);
        // Deferred through the view's queue so that focus and the keyboard request apply after the
        // field is attached.
        edtPassword.post(new Runnable() {
           
            public void run() {
               edtPassword.requestFocusFromTouch();
               InputMethodManager lManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
               lManager.showSoftInput(edtPassword, 0);
            }
        });
        
        builder.setTitle(R.string.GetPassword)
               .setView(view)
               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
				        // An empty field still reaches the listener, as an empty string.
				        mListener.onGetPasswordPositiveClick(edtPassword.getText().toString());
                   }
               })
               .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                   // Cancel leaves the listener uncalled, so the host only learns of a confirmed
                   // password.
                   public void onClick(DialogInterface dialog, int id) {
                
                   }
               });
        
        
  
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
