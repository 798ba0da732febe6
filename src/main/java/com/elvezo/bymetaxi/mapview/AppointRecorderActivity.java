/*
 * Lists the user's appointment records page by page in an XListView and opens a detail screen for
 * a tapped record. onResume resets to page 1 and sends a request through PoCRequestManager after
 * filling a shared request map with phone number, status "0" and page. The reply comes back in
 * onRequestFinished, which creates the adapter for page 1 and appends rows for later pages. An
 * empty page marks the list complete, so later load-more calls only end the spinner and show a
 * toast. A wait dialog shown in onCreate stays until the first page, an error, or an empty reply.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.model.AppointInfoModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppointRecorderActivity extends Activity implements
		PoCRequestManager.OnRequestFinishedListener, XListView.IXListViewListener {
	private PoCRequestManager mRequestManager;
	private XListView listView;
	private RelativeLayout backLayout;
	private RelativeLayout recordsPrompt;
	private RecorderAdapter settingAdapter;
	private Dialog waitDialog;
	/**
	 * 1-based page number, sent as "page" and incremented on each load-more. A failed request takes
	 * it back, so the next load-more asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Set once a page comes back empty and reset on every resume; while true, onLoadMore sends no
	 * request.
	 */
	private boolean isLoadComplete = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.appoint_recorders);
		mRequestManager = PoCRequestManager.from(this);
		
		listView = (XListView) findViewById(R.id.appoints_list);
		backLayout = (RelativeLayout) findViewById(R.id.appoints_back);
		recordsPrompt = (RelativeLayout) findViewById(R.id.appoints_no_records);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(recorderItemClickListener);
		listView.setXListViewListener(this);
		
		listView.setPullLoadEnable(true);
		
		View view = LayoutInflater.from(this).inflate(R.layout.wait_data_info, null);
		waitDialog = new Dialog(this,R.style.waitDialog);
		waitDialog.setContentView(view);
		// Shown until the first page arrives, fails, or turns out empty (loadComplete).
		waitDialog.show();
	}
	
	/**
	 * Fills the static request map, then asks the manager to run the appointment-list work type;
	 * because the keys are the same each time, each call overwrites the previous page value.
	 */
	private void sendRequestData(){
		RequestDataProvider.getPointmentListRequestMap.put("phone_num", UserInfoBean.phoneNumber);
		RequestDataProvider.getPointmentListRequestMap.put("status", "0");
		RequestDataProvider.getPointmentListRequestMap.put("page", String.valueOf(page));
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_MY_APPOINT_LIST);
	}

	@Override
	protected void onResume() {
		// Reloads from the first page on every resume, including return from the detail screen,
		// so the list shows each record once and with its current status.
		page = 1;
		isLoadComplete = false;
		sendRequestData();
		// This activity listens from onResume until it is destroyed, so a reply that arrives while
		// it is paused still reaches it.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
	
	
	
	/**
	 * A resultCode of -1 is a failure: the error type from the payload goes to NetworkErrorLog, or
	 * a toast is shown when there is no payload.
	 */
	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt("com.byme.taxi.extras.error",
						-1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
			// The failed page is taken back and the waiting ends, so the next load-more asks for
			// it again.
			page--;
			waitDialog.cancel();
			listView.stopLoadMore();
		} else {
		// Only replies of the appointment-list work type are handled; replies of other work types
		// from the shared manager fall through.
		int serviceType = payload.getInt("com.byme.taxi.workerType");
		if( serviceType==PoCRequestManager.BYME_TAXI_WORK_TYPE_MY_APPOINT_LIST ){
			ArrayList<AppointInfoModel> recorderArray = payload.getParcelableArrayList("com.elvezo.taxi.nearby.appoint.list");
			if(recorderArray.size()>0){
				// Later pages are appended to the existing adapter, while page 1 replaces the
				// adapter, so a reload on resume starts from fresh rows instead of adding
				// duplicates.
				if(page>1){
					listView.stopLoadMore();
					settingAdapter.setData(recorderArray);
					settingAdapter.notifyDataSetChanged();
				}else{
					settingAdapter = new RecorderAdapter(this, recorderArray);
					listView.setAdapter(settingAdapter);
					waitDialog.cancel();
				}
			}else{
				// An empty first page means no records and shows the prompt; an empty later page
				// just ends the data. For example, if page 3 comes back empty, the prompt stays
				// hidden and isLoadComplete becomes true.
				if(page <= 1){
					recordsPrompt.setVisibility(View.VISIBLE);
				}
				isLoadComplete = true;
				loadComplete();
			}
		}
		}
	}

	
	private AdapterView.OnItemClickListener recorderItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			AppointInfoModel recorderModel = (AppointInfoModel)adapter.getItemAtPosition(position);
			Intent detailIntent = new Intent();
			detailIntent.putExtra("recorderModel", recorderModel);
			detailIntent.setClass(AppointRecorderActivity.this, AppointRecorderDetailActivity.class);
			startActivity(detailIntent);
		}
	};
	/**
	 * Ends both kinds of waiting, the dialog and the list footer, and tells the user everything is
	 * loaded; it runs on an empty reply and on any load-more after completion.
	 */
	private void loadComplete(){
		waitDialog.cancel();
		listView.stopLoadMore();
		Toast.makeText(this, "数据已加载完全！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onLoadMore() {
		if(!isLoadComplete){
			page = page + 1;
			sendRequestData();
		}else{
			loadComplete();
		}
		
	}
	
	/**
	 * Caches one inflated row per position in viewMap instead of reusing convertView;
	 * notifyDataSetChanged clears that cache so rows are rebuilt after setData appends.
	 */
	class RecorderAdapter extends BaseAdapter {
		@SuppressLint("UseSparseArrays")
		protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
		protected LayoutInflater mInflater;
		protected ArrayList<AppointInfoModel> itemList;

		public RecorderAdapter(Context context,
				ArrayList<AppointInfoModel> itemList) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.itemList = itemList;

		}
		/**
		 * Appends to the list given to the constructor, which is the first page's ArrayList from
		 * the payload.
		 */
		public void setData(ArrayList<AppointInfoModel> items){
			for(int i=0;i<items.size();i++)
				itemList.add(items.get(i));
		}

		@Override
		public int getCount() {
			return itemList != null ? itemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position serves as the id; item clicks fetch the model through
			// getItemAtPosition, not by id.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			viewMap.clear();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View pv = viewMap.get(position);
			if (pv == null) {
				// 取得要展示的数据对象
				pv = mInflater.inflate(R.layout.recorder_item, null);
				AppointInfoModel recorderModel = itemList.get(position);
				TextView itemAddr = (TextView) pv
						.findViewById(R.id.recorder);
				TextView itemData = (TextView) pv
						.findViewById(R.id.recorder_time);
				itemAddr.setText(recorderModel.src_addr);
				itemData.setText(getTime(recorderModel.time_executed));
				viewMap.put(position, pv);
			}
			return pv;
		}
		
		/**
		 * Keeps characters 5 to 15, so a value in "yyyy-MM-dd HH:mm:ss" form becomes "MM-dd
		 * HH:mm", dropping the year and seconds; a string shorter than 16 characters throws
		 * StringIndexOutOfBoundsException.
		 */
		public String getTime(String time){
			String timeResult = time.substring(5,16);
			
			return timeResult;
		}
	}

}
