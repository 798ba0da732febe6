/*
 * Shows saved past destinations as list rows, each a string map whose "destination" entry fills
 * the title and whose "detail" entry fills the second line. It uses the destination_item layout
 * and caches rows by position. A row is inflated once, stored in viewMap and returned again until
 * notifyDataSetChanged empties the cache. The list is the one passed to the constructor, so
 * changes the caller makes to it show after notifyDataSetChanged.
 */
package com.elvezo.bymetaxi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvezo.bymetaxi.mapview.R;
import com.elvezo.bymetaxi.util.BymeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class HistoryDestAdapter extends BaseAdapter {

	private Context context;

	// 历史目的地
	private ArrayList<HashMap<String, String>> historyList;

	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	protected LayoutInflater mInflater;

	public HistoryDestAdapter(Context context, ArrayList<HashMap<String, String>> historyList) {
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.historyList = historyList;
	}

	@Override
	public int getCount() {
		return historyList != null ? historyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Emptying the cache forces rows to be rebuilt from the current maps on the next draw.
		viewMap.clear();
		super.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View pv = viewMap.get(position);

		if (pv == null) {
			pv = mInflater.inflate(R.layout.destination_item, null);

			// The cast holds because historyList is declared as a list of string maps.
			HashMap<String, String> historyMap = (HashMap<String, String>) getItem(position);
			TextView destTitleTextView = (TextView) pv.findViewById(R.id.des_item_title);
			TextView destDetailTextView = (TextView) pv.findViewById(R.id.des_item_detail);

			BymeUtil.setAlpha(pv.findViewById(R.id.des_item_line));

			destTitleTextView.setText(historyMap.get("destination"));
			// A missing "detail" key shows an empty second line instead of passing null to
			// setText.
			destDetailTextView.setText(historyMap.get("detail") != null ? historyMap.get("detail") : "");

			viewMap.put(position, pv);
		}
		return pv;
	}
}
