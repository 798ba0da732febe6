/*
 * Shows the points rules layout without a title bar, and finishes to return to the caller when the
 * back area is tapped.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class PointsRulesActivity extends Activity {

	private RelativeLayout pointsRulesBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.points_rules);
		pointsRulesBack = (RelativeLayout) findViewById(R.id.points_rules_back);
		pointsRulesBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PointsRulesActivity.this.finish();
			}
		});
	}
}
