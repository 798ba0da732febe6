/*
 * Dialog whose single close button cancels it, with its layout set up by the RecommendDialog base
 * in onCreate.
 */
package com.elvezo.bymetaxi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvezo.bymetaxi.mapview.R;

public class RecommendSuccessDialog extends RecommendDialog {
	
	private RelativeLayout closeDialog;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};

	public RecommendSuccessDialog(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public void initView(View view) {
		closeDialog = (RelativeLayout)findViewById(R.id.recommend_success_close_button);
		closeDialog.setOnClickListener(onClickListener);
	}

}
