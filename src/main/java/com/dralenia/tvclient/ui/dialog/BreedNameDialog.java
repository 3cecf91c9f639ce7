/*
 * Asks for a breed name in an EditText with cancel and confirm buttons, and the caller reads the
 * public breed_name_edit field directly. The constructor sets the layout and runs initView, so
 * setOnListeners can be called any time after construction.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralenia.tvclient.R;

public class BreedNameDialog extends Dialog {

	private Button cancel_input,confirm_input;
	public EditText breed_name_edit;
	private Context context;
	
	public BreedNameDialog(Context context) {
		super(context, R.style.shakeDialogStyle);
		setContentView(R.layout.ui_dialog_breed_layout);
		this.context = context;
		initView();
	}

	/**
	 * One listener serves both buttons, so it has to tell them apart by view id.
	 */
	public void setOnListeners(View.OnClickListener listener) {
		cancel_input.setOnClickListener(listener);
		confirm_input.setOnClickListener(listener);
	}
	
	public void initView() {
		breed_name_edit=(EditText) findViewById(R.id.breed_name_edit);
		cancel_input=(Button) findViewById(R.id.cancel_input);
		confirm_input=(Button) findViewById(R.id.confirm_input);
	}
	
	
	@Override
	public void cancel() {
		super.cancel();
	}
}
