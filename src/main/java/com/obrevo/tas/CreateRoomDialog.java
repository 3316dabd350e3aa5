/*
 * A dialog that asks for a room title and password and for one of three radio options. The host
 * activity receives all three values when OK is pressed. onAttach requires the host activity to
 * implement CreateRoomDialogListener. onCreateDialog builds the form and focuses the title field
 * with the soft keyboard shown.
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
import android.widget.RadioButton;

public class CreateRoomDialog extends DialogFragment {
	
	 /**
	  * Kept as a field so that the posted focus runnable and the OK handler can both reach it.
	  */
	 EditText	edtTitle;

	public interface CreateRoomDialogListener {
        public void onCreateRoomPositiveClick(String title,String password,String strNo);
    }

    private CreateRoomDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without the interface makes the cast fail, and attaching then fails with a
            // message naming the host.
            mListener = (CreateRoomDialogListener) activity;
            Log.i("TovFace", "attach");
        } catch (ClassCastException e) {
            Log.i("TovFace", "not attach");
        throw new ClassCastException(activity.toString()
                + " must implement CreateRoomDialogListener");
        }
        
        
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_createroom, null);
        

        
        edtTitle = (EditText) view.findViewById(R.id.createroom_edit_title);
        // Posting defers the focus and keyboard request until the view is attached and laid out,
        // when showSoftInput can take effect.
        edtTitle.post(new Runnable() {
           
            public void run() {
               edtTitle.requestFocusFromTouch();
               InputMethodManager lManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
               lManager.showSoftInput(edtTitle, 0);
            }
        });
        

        builder.setTitle(R.string.CreateRoom)
               .setView(view)
               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // The other inputs are looked up from the inflated view only at click time,
                	   // so their values are current.
                	   EditText edtPassword=(EditText)view.findViewById(R.id.createroom_edit_password);
                	   
           
           			RadioButton alertRadioButton = (RadioButton) view.findViewById(R.id.createroom_radio1);
           			RadioButton alertRadioButton2 = (RadioButton) view.findViewById(R.id.createroom_radio2);
           			RadioButton alertRadioButton3 = (RadioButton) view.findViewById(R.id.createroom_radio3);
           			
           			// The options map to "11", "111" and "1111" in order; with none checked the
           			// value is "1".
           			String strNo="";
           			if(alertRadioButton.isChecked()){
           				strNo="11";
           			}else if(alertRadioButton2.isChecked()){
           				strNo="111";
           			}else if(alertRadioButton3.isChecked()){
           				strNo="1111";
           			}else{
           				strNo="1";
           			}
                	   
				        mListener.onCreateRoomPositiveClick(edtTitle.getText().toString(),edtPassword.getText().toString(),strNo);
                   }
               })
               .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                   // Does nothing beyond the dialog closing, so the listener is not told about a
                   // cancel.
                   public void onClick(DialogInterface dialog, int id) {
                
                   }
               });
        
        
  
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
