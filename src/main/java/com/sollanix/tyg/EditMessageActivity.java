/*
 * Screen for editing a text passed in under the "message" extra and returning it to the caller.
 * onCreate pre-fills the field, done hands back the edited text, and back leaves with no result.
 */
package com.sollanix.tyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class EditMessageActivity extends Activity{

	
	private EditText messageView;
	private String messageText;
    private Context context = this;
	
	/**
	 * Finishes without setResult, so the caller sees RESULT_CANCELED and gets no data.
	 */
	public void back(View view){
		finish();	
	}
		
	public void done(View view){
		Intent intent = new Intent();
		messageText = messageView.getText().toString();		
		// Whitespace-only input is rejected with a toast, but the text handed back is the
		// untrimmed original.
		if(messageText.trim().length() == 0){
	        Toast toast = Toast.makeText(context, "Please enter text to proceed", Toast.LENGTH_LONG);
	        toast.show();              
		}else{
			intent.putExtra("message", messageText);
			setResult(RESULT_OK, intent);	
			finish();
		}				
	}
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.tyg_editmsg_activity);
		messageView = (EditText) this.findViewById(R.id.message_view);
		
		Intent messageObj = getIntent();
		String message = messageObj.getStringExtra("message");
		messageView.setText(message);
		
	}
	
}
