/*
 * Feeds a list view with history address entries, inflating one history_item row per position and
 * showing the map's "src" or "des" value depending on addrType. Rows are cached per position in
 * viewMap and returned from there instead of using convertView. notifyDataSetChanged empties that
 * cache, so every row is rebuilt from the current list on the next layout pass.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AppointHistoryAdapter extends BaseAdapter {

	private Context context;
	protected LayoutInflater mInflater;
	/**
	 * Cache of inflated rows keyed by position; it keeps every row built until
	 * notifyDataSetChanged clears it.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private ArrayList<HashMap<String, String>> historyList; // 历史地点数组
	/**
	 * Compared with a view id in getView to choose the displayed key; any value other than that id
	 * shows "des".
	 */
	private int addrType = 0; // 地址类型，source addr & destination addr

	public AppointHistoryAdapter(Context context,
			ArrayList<HashMap<String, String>> historyList, int addrType) {
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.historyList = historyList;
		this.addrType = addrType;
	}

	public int getCount() {
		// A null list reports zero rows, so getView and getItem are not reached for it.
		return historyList != null ? historyList.size() : 0;
	}

	public Object getItem(int position) {
		return historyList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clearing the cache is needed; otherwise rows cached under old positions would keep showing
	 * stale addresses after the list changes.
	 */
	public void notifyDataSetChanged() {
		viewMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View pv = null;
		// The recycled convertView is ignored; reuse comes only from this cache.
		pv = viewMap.get(position);
		if (pv == null) {
			pv = mInflater.inflate(R.layout.history_item, null);
			HashMap<String, String> historyMap = (HashMap<String, String>) this
					.getItem(position);
			TextView destTextView = (TextView) pv
					.findViewById(R.id.history_item_text);

			// For example, an adapter built with addrType equal to this button id shows each
			// entry's "src" value; any other addrType shows "des".
			if (addrType == R.id.calling_geton_appoint_history_btn)
				destTextView.setText(historyMap.get("src"));
			else
				destTextView.setText(historyMap.get("des"));
			viewMap.put(position, pv);
		}
		return pv;
	}
}
