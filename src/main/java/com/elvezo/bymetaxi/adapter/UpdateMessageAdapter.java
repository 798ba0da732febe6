/*
 * Backs a list view with the message lines, showing each one as a plain TextView built in code,
 * without a layout resource.
 */
package com.elvezo.bymetaxi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per line of the new version's update message.
 */
public class UpdateMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is kept by reference, not copied, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<String> messages;

	public UpdateMessageAdapter(Context context, List<String> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only a new row gets padding: 8dp at top and
		// bottom and 16dp at the sides (8 times density, doubled for the sides).
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad * 2, pad, pad * 2, pad);
		}
		row.setText(messages.get(position));
		return row;
	}
}
