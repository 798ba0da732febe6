/*
 * A dialog that inflates one of three layouts, chosen by the layout resource id passed in, and
 * wires that layout's buttons. Every layout has a confirm button that just cancels the dialog. The
 * call layout adds a link to AppointRecorderActivity, the cancel layout shows a text message, and
 * the success layout shows the driver's name, plate and phone from a list and can dial that phone.
 * The two constructors match these uses: one takes the driver list, the other the cancel message.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AppointDialog extends AlertDialog {
	private RelativeLayout callDriver;
	private RelativeLayout confirm;
	private RelativeLayout seeMyAppoint;
	private String content;

	private TextView cancelDialogContent;
	private ArrayList<String> driverInfo;
	/**
	 * Layout resource id; used both for setContentView and to pick the switch case in onCreate, so
	 * an id outside the three cases gets only the confirm button wired.
	 */
	private int id;
	private TextView driverName;
	private TextView licenseNum;
	private TextView driverPhone;

	private Context context;

	/**
	 * driverInfo is read by position: index 0 is the driver's name, 1 the licence plate, 2 the
	 * phone number.
	 */
	public AppointDialog(Context context, ArrayList<String> driverInfo, int id) {
		super(context);
		this.context = context;
		this.driverInfo = driverInfo;
		this.id = id;
	}

	public AppointDialog(Context context, int id, String cancelDialogContent) {
		super(context);
		this.context = context;
		this.id = id;
		this.content = cancelDialogContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(id);
		// Looked up without a null check, so every layout passed in must contain
		// appoint_confirm_button.
		confirm = (RelativeLayout) findViewById(R.id.appoint_confirm_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					cancel();
				}
			}
		});
		switch (id) {
		case R.layout.appoint_call_dialog:
			seeMyAppoint = (RelativeLayout) findViewById(R.id.see_my_appoint);
			seeMyAppoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AppointRecorderActivity.class);
					context.startActivity(intent);
					cancel();
				}
			});
			break;
		case R.layout.appoint_cancell_dialog:
			cancelDialogContent = (TextView) findViewById(R.id.appoint_cancel_Text);
			cancelDialogContent.setText(content);
			break;
		case R.layout.appoint_success_dialog:
			driverName = (TextView) findViewById(R.id.driver_name_Text);
			licenseNum = (TextView) findViewById(R.id.license_num_Text);
			driverPhone = (TextView) findViewById(R.id.driver_phone_Text);
			callDriver = (RelativeLayout) findViewById(R.id.call_driver_button);
			// The texts are filled only when the list holds exactly three entries; otherwise the
			// layout's own text stays.
			if (driverInfo != null && driverInfo.size() == 3) {
				driverName.setText(driverInfo.get(0) + "接受了您的预约");
				licenseNum.setText("车牌号：" + driverInfo.get(1));
				driverPhone.setText("电话：" + driverInfo.get(2));
			}
			callDriver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials the third entry, the same number shown in driverPhone.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + driverInfo.get(2)));
					context.startActivity(intent);
				}
			});
			break;

		default:
			break;
		}

	}

}
