/*
 * Base dialog that, in onCreate, sets the content to a layout resource and then hands control to
 * the subclass's initView to bind its widgets. initView also gets a separately inflated copy of
 * the layout, while the subclasses shown look their widgets up with findViewById on the dialog.
 */
package com.elvezo.bymetaxi.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public abstract class RecommendDialog extends AlertDialog {

	private int resourceId;
	private Context context;

	public RecommendDialog(Context context, int resourceId) {
		super(context);
		this.resourceId = resourceId;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resourceId);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(resourceId, null);
		initView(view);
	}

	public abstract void initView(View view);

}
