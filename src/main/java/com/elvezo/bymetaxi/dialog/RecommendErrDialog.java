/*
 * Dialog that shows a text message with two buttons: the close button cancels the dialog, and the
 * update button runs a listener supplied from outside. The message is taken at construction and
 * the listener through addUpdateTelListener; both are bound when initView runs during onCreate.
 */
package com.elvezo.bymetaxi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.bymetaxi.mapview.R;

public class RecommendErrDialog extends RecommendDialog {

	private RelativeLayout closeDialog;
	private RelativeLayout updateTel;
	private TextView contentDisplay;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};

	private View.OnClickListener updateTelListener;

	private String dialogContent;

	public RecommendErrDialog(Context context, int resourceId,
			String dialogContent) {
		super(context, resourceId);
		this.dialogContent = dialogContent;

	}

	@Override
	public void initView(View view) {
		closeDialog = (RelativeLayout) findViewById(R.id.recommend_close_button);
		updateTel = (RelativeLayout) findViewById(R.id.recommend_tel_update_button);
		contentDisplay = (TextView) findViewById(R.id.recommend_content_text);
		closeDialog.setOnClickListener(onClickListener);
		// updateTelListener is read only here, so addUpdateTelListener must be called before the
		// dialog is first created; a later call does not rebind the button, and a null listener
		// leaves it without a click action.
		updateTel.setOnClickListener(updateTelListener);
		contentDisplay.setText(dialogContent);
	}

	public void addUpdateTelListener(View.OnClickListener onClickListener) {
		this.updateTelListener = onClickListener;
	}

}
