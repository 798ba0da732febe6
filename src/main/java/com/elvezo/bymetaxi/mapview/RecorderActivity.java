/*
 * Shows the user's call records in a paged list that loads more on pull. onCreate shows a wait
 * dialog and requests page 1. onLoadMore increases the page and requests the next one. Each
 * request puts the phone number, the page and a version string into the shared recorder request
 * map. In onRequestFinished, page 1 builds a new adapter and later pages append to it. An error of
 * type 5 ends paging, after which load-more only shows a finished toast. Tapping a row passes its
 * id to DetailWorker and opens the detail screen.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.model.RecorderModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.worker.DetailWorker;
import com.elvezo.bymetaxi.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecorderActivity extends Activity implements
		PoCRequestManager.OnRequestFinishedListener, XListView.IXListViewListener {

	private RelativeLayout backLayout;
	private RecorderAdapter settingAdapter;
	private XListView listView;
	private PoCRequestManager mRequestManager;

	private RelativeLayout recorderPrompt;
	/**
	 * The page number starts at 1 and is increased before each load-more request. A failed request
	 * takes it back, so the next load-more asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Set to true on an error of type 5 and never reset. After that, every load-more just stops
	 * the spinner and shows the all-loaded toast.
	 */
	private boolean isLoadComplete = false;
	private Dialog waitDialog;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.recorders);

		mRequestManager = PoCRequestManager.from(this);

		listView = (XListView) findViewById(R.id.recorder_list);

		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.wait_data_info, null);
		waitDialog = new Dialog(this,
				R.style.waitDialog);
		waitDialog.setContentView(view);
		waitDialog.show();

		sendRequestData();

		backLayout = (RelativeLayout) findViewById(R.id.recorders_back);
		recorderPrompt = (RelativeLayout) findViewById(R.id.recorder_no_records);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(recorderItemClickListener);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
	}

	private void sendRequestData() {
		// The "ver" value is this package's versionName, a dot, then AssetsConfig.getSvnCode().
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(
					"com.elvezo.bymetaxi.mapview", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		RequestDataProvider.recorderRequestMap.put("phone_num",
				UserInfoBean.phoneNumber);
		// The page is sent as text, taken from the field at the moment of sending, so onLoadMore
		// must increase it before calling here.
		RequestDataProvider.recorderRequestMap.put("page",
				String.valueOf(page));
		RequestDataProvider.recorderRequestMap.put("ver", pi.versionName + "."
				+ AssetsConfig.getSvnCode());
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_RECORDER);
	}

	@Override
	protected void onStart() {
		mRequestManager.addOnRequestFinishedListener(this);

		super.onStart();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);

		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt(
						"com.byme.taxi.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
				// Error type 5 ends paging. On the first page it also shows the no-records prompt;
				// on later pages the rows already loaded stay.
				if (errorType == 5) {
					if (page <= 1)
						recorderPrompt.setVisibility(View.VISIBLE);
					isLoadComplete = true;
					loadComplete();
				}
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
			// Any other failure takes the page back and ends the waiting, so the next load-more
			// asks for the failed page again.
			if (!isLoadComplete) {
				// A failed load of page 3 sets page back to 2, so the next onLoadMore asks for
				// page 3 again.
				page--;
				waitDialog.cancel();
				listView.stopLoadMore();
			}
		} else {
			if (payload.getInt("com.byme.taxi.workerType") == PoCRequestManager.BYME_TAXI_WORK_TYPE_RECORDER) {
				ArrayList<RecorderModel> recorderArray = payload
						.getParcelableArrayList("com.elvezo.taxi.recorder.extra.list");

				// A page above 1 is a load-more reply: its rows are appended to the adapter built
				// by the page-1 reply. Page 1 creates a new adapter and closes the wait dialog
				// instead.
				if (page > 1) {
					listView.stopLoadMore();
					settingAdapter.setData(recorderArray);
					settingAdapter.notifyDataSetChanged();
				} else {

					// The adapter keeps the payload list itself, and setData later appends to that
					// same list.
					settingAdapter = new RecorderAdapter(this, recorderArray);

					listView.setAdapter(settingAdapter);
					waitDialog.cancel();

				}
			}
		}
	}

	// item 单击事件
	private AdapterView.OnItemClickListener recorderItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			RecorderModel recorderModel = (RecorderModel) parent
					.getItemAtPosition(position);

			// The record id is handed over through DetailWorker's static setter rather than an
			// intent extra.
			DetailWorker.setId(recorderModel.id);
			Intent detailIntent = new Intent();
			detailIntent.setClass(RecorderActivity.this,
					RecorderDetailActivity.class);
			startActivity(detailIntent);
		}
	};

	class RecorderAdapter extends BaseAdapter {

		@SuppressLint("UseSparseArrays")
		protected Map<Integer, View> viewMap = new HashMap<Integer, View>();

		protected LayoutInflater mInflater;
		protected ArrayList<RecorderModel> itemList;

		public RecorderAdapter(Context context, ArrayList<RecorderModel> itemList) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.itemList = itemList;
		}

		/**
		 * Appends in order to the existing list, so loaded pages build up one after another.
		 */
		public void setData(ArrayList<RecorderModel> items) {
			for (int i = 0; i < items.size(); i++) {
				itemList.add(items.get(i));
			}
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return itemList != null ? itemList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public void notifyDataSetChanged() {
			// The cache is cleared before the base class notifies the list, so the redraw inflates
			// fresh rows and shows the new data.
			viewMap.clear();
			super.notifyDataSetChanged();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View pv = viewMap.get(position);

			if (pv == null) {

				pv = mInflater.inflate(R.layout.recorder_item, null);

				RecorderModel recorderModel = itemList.get(position);

				TextView itemAddr = (TextView) pv.findViewById(R.id.recorder);
				// A null or empty address shows the voice-call text.
				if (recorderModel.addr != null
						&& !recorderModel.addr.equals("")) {
					itemAddr.setText(recorderModel.addr);
				} else {
					itemAddr.setText("本次呼叫为语音呼叫");
				}
				TextView itemDate = (TextView) pv
						.findViewById(R.id.recorder_time);
				itemDate.setText(getTime(recorderModel.data));

				viewMap.put(position, pv);

			}

			return pv;

		}

		public String getTime(String time) {
			String timeResult;
			// Keeps characters 5 to 15. For a "yyyy-MM-dd HH:mm:ss" string, this drops the year
			// and the seconds and leaves "MM-dd HH:mm". A string shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			timeResult = time.substring(5, 16);
			return timeResult;
		}
	}

	/**
	 * Stops both the wait dialog and the load-more footer, then shows the all-loaded toast.
	 */
	private void loadComplete() {
		waitDialog.cancel();
		listView.stopLoadMore();
		Toast.makeText(this, "数据已加载完全！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadMore() {
		// Until paging has ended, each pull requests the next page; the page value is rolled back
		// in onRequestFinished if that request fails.
		if (!isLoadComplete) {
			page++;
			sendRequestData();
		} else {
			loadComplete();
		}
	}
}
