/*
 * Edits the user's profile (name, birthday, gender, phone number, invite code and avatar) and
 * sends it to the server. onCreate fills the form from the "user_info" preferences and a saved
 * avatar file. The confirm button copies the fields into the shared
 * RequestDataProvider.addUserRequestMap and asks PoCRequestManager for an add-user or update-user
 * request, depending on status. onRequestFinished is reached through the listener registered in
 * onResume; on success it writes the fields back to preferences, and it always closes the wait
 * dialog. The avatar comes from the gallery or the camera, is saved to a file and posted on a
 * background thread, and _handler carries the result back to the UI thread.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.R;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager.OnRequestFinishedListener;
import com.elvezo.bymetaxi.util.BymeUtil;
import com.elvezo.bymetaxi.util.FileOperation;
import com.elvezo.bymetaxi.util.ImageOperate;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({"HandlerLeak", "NewApi", "NewApi"})
public class InfoActivity extends Activity implements
		OnRequestFinishedListener {
	private Dialog waitDialog;
	private TextView waitDataTV;
	private RelativeLayout info_confirm;
	private RelativeLayout info_back;
	public ImageView portrait;
	private FileOperation fileOperation;
	// Path of the pending camera capture. The camera menu item sets it, the camera result reads
	// it, and onSaveInstanceState keeps it across recreation.
	private String SD_CARD_TEMP_DIR = "";
	ProgressDialog pBar;
	private EditText nameET, birthDayET, phoneNumberET, inviteET;
	// Starts true and is overwritten from the "sex" preference in initInfo; sendInfo and
	// updateInfo send it as gender 1 (true) or 0 (false).
	private boolean isMale = true;
	private ImageView maleImg, femaleImg;
	private RelativeLayout male, female;
	// Date the picker opens on. month is zero-based, as Calendar and DatePickerDialog use it, so
	// updateDateDisplay adds one before showing it.
	private int year;
	private int month;
	private int day;
	/** 被选中的邀请码 */
	private String inviteCode;
	private PoCRequestManager mRequestManager;
	private SharedPreferences sharedPreferences;
	private static final int STANDARD_TIME_YEAR = 1970;

	private String deviceID;
	/** Android类型设备信息 */
	public static final String INFO_DEVICE_TYPE_ANDROID = "1";
	public static final String TAXI_SHARE_USERINFO_NAME = "user_info";
	public static boolean autoInvite;

	// Read from the "status" preference. A value of 0 sends confirm to updateInfo and any other
	// value to sendInfo; a successful update sets it to 1, and 1 locks the invite field.
	public int status = 0;
	/** 其他返回码 */
	private static final int RESULT_REBIND = 5;
	private RelativeLayout info_rebind;

	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the path lets a camera result that reaches a recreated screen still find the
		// captured file.
		if (savedInstanceState != null) {
			SD_CARD_TEMP_DIR = savedInstanceState.getString("SD_CARD_TEMP_DIR");
		}
		mRequestManager = PoCRequestManager.from(this);
		fileOperation = new FileOperation();
		sharedPreferences = getSharedPreferences(TAXI_SHARE_USERINFO_NAME,
				MODE_PRIVATE);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_info);
		// initView binds the views, initInfo fills them, and setDateTime parses the birthday text
		// that initInfo just set, so this order must hold.
		initView();
		initInfo();
		setDateTime();
		// The menu offers gallery (item 0) and camera (item 1), handled in onContextItemSelected.
		registerForContextMenu(portrait);
	}

	private void initView() {
		info_confirm = (RelativeLayout) findViewById(R.id.info_commit);
		info_back = (RelativeLayout) findViewById(R.id.info_back);
		portrait = (ImageView) findViewById(R.id.portrait);
		nameET = (EditText) findViewById(R.id.name);
		birthDayET = (EditText) findViewById(R.id.birth_day);
		phoneNumberET = (EditText) findViewById(R.id.phone_number);
		male = (RelativeLayout) findViewById(R.id.male);
		female = (RelativeLayout) findViewById(R.id.female);
		maleImg = (ImageView) findViewById(R.id.male_img);
		femaleImg = (ImageView) findViewById(R.id.female_img);
		inviteET = (EditText) findViewById(R.id.invite);

		info_rebind = (RelativeLayout) findViewById(R.id.info_rebind);

		// Built once here, shown by sendInfo and updateInfo, and cancelled in onRequestFinished.
		View view = LayoutInflater.from(this).inflate(
				R.layout.wait_data_info_background, null);
		waitDialog = new Dialog(this, R.style.waitDialog);
		waitDialog.setContentView(view);
		waitDataTV = (TextView) view.findViewById(R.id.wait_data_info);
		waitDataTV.setText(R.string.registing_user_info);

		// The birthday is never typed: no keyboard and no focus on touch, so a tap only reaches
		// birthClickListener, which opens the date picker.
		birthDayET.setInputType(InputType.TYPE_NULL);
		birthDayET.setFocusableInTouchMode(false);
		birthDayET.setOnClickListener(birthClickListener);

		info_confirm.setOnClickListener(confirmClickListener);
		info_rebind.setOnClickListener(rebindClickListener);

		portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A plain tap opens the same context menu as a long press.
				portrait.performLongClick();
			}
		});
		info_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		male.setOnClickListener(onCheckedSexListener);
		female.setOnClickListener(onCheckedSexListener);
	}

	private void initInfo() {
		String phoneNum = getIntent().getStringExtra("phone_num");
		if (fileOperation.isExist()) {
			Bitmap bitmap = ImageOperate.getBitmapFromByte(fileOperation
					.getBymeContext());
			portrait.setImageBitmap(bitmap);
		}
		nameET.setText(sharedPreferences.getString("username", ""));
		birthDayET.setText(sharedPreferences.getString("birth", ""));
		inviteET.setText(sharedPreferences.getString("invite",
				UserInfoBean.invite_code));
		// The generated id is used only when none is stored; saveUserInfo later stores it so it
		// stays stable.
		deviceID = sharedPreferences.getString("device_id",
				BymeUtil.getUniqueId(getApplicationContext()));
		// Integer.valueOf throws NumberFormatException if the stored string or UserInfoBean.status
		// is not a number.
		status = Integer.valueOf(sharedPreferences.getString("status",
				UserInfoBean.status));
		UserInfoBean.user_id = sharedPreferences.getString("user_id", "0");

		// Assigns isMale and updates the radio images in one step.
		initSexState(isMale = sharedPreferences.getBoolean("sex", true));
		// 优先使用intent传入的手机号，否则读取已保存的手机号
		if (phoneNum != null && !phoneNum.equals("")) {
			phoneNumber = phoneNum;
			phoneNumberET.setText(phoneNum);
		} else {
			phoneNumber = sharedPreferences.getString("phone", "");
			phoneNumberET.setText(phoneNumber);
		}

		// Once status is 1 the invite code can no longer be edited.
		if (status == 1) {
			inviteET.setEnabled(false);
		}
	}

	// true shows male as chosen, false shows female.
	private void initSexState(boolean sexState) {
		if (sexState) {
			femaleImg.setImageResource(R.drawable.feedback_radio);
			maleImg.setImageResource(R.drawable.feedback_radio_choiced);
		} else {
			femaleImg.setImageResource(R.drawable.feedback_radio_choiced);
			maleImg.setImageResource(R.drawable.feedback_radio);
		}
	}

	private OnClickListener onCheckedSexListener = new OnClickListener() {
		public void onClick(View v) {
			int checkedId = v.getId();
			// Any view other than male counts as the female choice.
			if (checkedId == male.getId()) {
				isMale = true;
			} else {
				isMale = false;
			}
			initSexState(isMale);
		}
	};
	
	private View.OnClickListener rebindClickListener=new OnClickListener() {		
		@Override
		public void onClick(View view) {
			Intent intentRebind=new Intent();
			intentRebind.putExtra("bind",PasscodeActivity.INTENT_MANAGE_REBIND);
			intentRebind.setClass(InfoActivity.this, PasscodeActivity.class);
			// PasscodeActivity's answer comes back in the RESULT_REBIND branch of
			// onActivityResult, carrying the new "phone_num".
			startActivityForResult(intentRebind,RESULT_REBIND);
		}
	};

	private OnClickListener confirmClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Submitting is refused while TaxiMapViewActivity reports a call or an appointment in
			// progress.
			if (TaxiMapViewActivity.isCalling || TaxiMapViewActivity.isAppointing) {
				stopRegister("您正在呼叫或预约，无法进行提交！");
			} else {
				// The fields are copied to members because sendInfo, updateInfo and saveUserInfo
				// read the members, not the views.
				username = nameET.getText().toString();
				phoneNumber = phoneNumberET.getText().toString().trim();
				birthDay = birthDayET.getText().toString();
				inviteCode = inviteET.getText().toString();
				// Only the phone number is required; it is trimmed, so a value of only spaces
				// counts as empty.
				if (phoneNumber == null || phoneNumber.equals("")) {
					Toast.makeText(InfoActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// status 0 goes to the update request. Otherwise the add request is queued and
					// UserInfoBean.phoneNumber is set at once, before any server reply.
					if (status == 0) {
						updateInfo();
					} else {
						sendInfo();
						UserInfoBean.phoneNumber = phoneNumberET.getText()
								.toString().trim();
					}
				}
			}
		}
	};

	private void stopRegister(String messages) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messages).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 头像上传结果的消息类型
	 */
	private static final int IMAGE_UPLOAD_SUCCESS = 1;
	private static final int IMAGE_UPLOAD_FAILED = 2;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Gallery pick cropped to a 96 by 96 square; return-data makes the bitmap come back in
			// the "data" extra under request code 3.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			photoPickerIntent.putExtra("crop", "true");
			photoPickerIntent.putExtra("aspectX", 1);
			photoPickerIntent.putExtra("aspectY", 1);
			photoPickerIntent.putExtra("outputX", 96);
			photoPickerIntent.putExtra("outputY", 96);
			photoPickerIntent.putExtra("return-data", true);
			startActivityForResult(photoPickerIntent, 3);
			break;
		case 1:
			// The millisecond timestamp gives each capture its own file under a "taxi" folder on
			// external storage.
			SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()
					+ File.separator + "taxi" + File.separator + "byme-"
					+ System.currentTimeMillis() + ".jpg";
			Intent takePictureFromCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
			File dir = new File(SD_CARD_TEMP_DIR).getParentFile();
			// If the folder cannot be made, the error is only logged and the camera is still
			// launched.
			if (!dir.exists() && !dir.mkdirs()) {
				try {
					throw new IOException("Path to file could not be created.");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A failure to start the camera, such as ActivityNotFoundException, is only logged,
			// and the menu still reports the item as handled.
			try {
				startActivityForResult(takePictureFromCameraIntent, 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:// 相册
			// Code 3 receives both gallery picks and crop results. resultCode is not checked, and
			// a null intent or missing bitmap is ignored.
			if (data != null) {
				final Bitmap photo = data.getParcelableExtra("data");
				if (photo != null) {
					// Either side over 96 is rejected: 100x96 is refused, 96x96 is accepted.
					if (photo.getHeight() > 96 || photo.getWidth() > 96) {
						Toast.makeText(this, "图片太大请重新选择", Toast.LENGTH_LONG)
								.show();
					} else {
						Thread uploadAvatar = new Thread() {
							@Override
							public void run() {
								// The image is saved before uploading because uploadFile sends the
								// file at fileOperation.fileUri(), not the bitmap it is given; a
								// failed save is reported as a failed upload.
								if (fileOperation.saveBymeContext(ImageOperate
										.getBitmapByte(photo, "png"))) {
									uploadFile(photo);
								} else {
									_handler.sendEmptyMessage(IMAGE_UPLOAD_FAILED);
								}
							}
						};
						// The progress dialog is shown before the thread starts; _handler
						// dismisses it on either outcome.
						pBar = new ProgressDialog(this);
						pBar.setTitle("正在上传头像");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pBar.setCancelable(true);
						pBar.show();
						uploadAvatar.start();
					}
				}
			}
			break;
		case 4:// 拍摄
			if (resultCode == RESULT_OK) {
				File f = null;
				// If the legacy SDK string cannot be parsed, CUPCAKE is assumed, which takes the
				// old-system branch below.
				int sdk_int = android.os.Build.VERSION_CODES.CUPCAKE;
				try {
					sdk_int = Integer.valueOf(android.os.Build.VERSION.SDK);
				} catch (Exception e) {

				}
				// 旧版本系统从返回的数据中查询图片路径
				if (data != null && sdk_int <= android.os.Build.VERSION_CODES.DONUT) {
					// The file path is read from the DATA column of the returned Uri's MediaStore
					// row; if the query fails or is empty, f stays null.
					try {
						Uri imagePath = data.getData();
						String[] projection = { MediaStore.Images.ImageColumns._ID,
								MediaStore.Images.ImageColumns.DATA,
								MediaStore.Images.ImageColumns.MIME_TYPE,
								MediaStore.Images.ImageColumns.ORIENTATION, };
						Cursor cur = managedQuery(imagePath, projection, null,
								null, null);
						String thumbData;
						if (cur.moveToFirst()) {
							int dataCol = cur
									.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							thumbData = cur.getString(dataCol);
							f = new File(thumbData);
						}
					} catch (Exception e) {
					}
				} else {
					// On newer systems the camera wrote to the EXTRA_OUTPUT path set when it was
					// launched.
					f = new File(SD_CARD_TEMP_DIR);
				}
				// The crop returns under code 3, so a camera photo goes through the same size
				// check and upload as a gallery pick.
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(Uri.fromFile(f), "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				cropIntent.putExtra("outputX", 96);
				cropIntent.putExtra("outputY", 96);
				cropIntent.putExtra("return-data", true);
				startActivityForResult(cropIntent, 3);
			}
			break;
		case RESULT_REBIND:
			// If the rebind screen returns no intent, the phone number is left as it was.
			if(data!=null){
				phoneNumber=data.getStringExtra("phone_num");
				phoneNumberET.setText(phoneNumber);
			}
			break;
		}
	}

	// Created on the UI thread, so it may touch views; it closes the progress dialog first for
	// either result.
	final Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pBar != null) {
				pBar.dismiss();
				pBar = null;
			}
			switch (msg.what) {
			case IMAGE_UPLOAD_SUCCESS:
				// On success the uploaded bitmap arrives in obj and becomes the portrait.
				Bitmap photo = (Bitmap) msg.obj;
				portrait.setImageBitmap(photo);
				break;
			case IMAGE_UPLOAD_FAILED:
				Toast.makeText(InfoActivity.this,
						getResources().getString(R.string.upload_file_failed),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// Runs on the upload thread. It posts the file saved at fileOperation.fileUri() as the
	// multipart part "image", with phoneNumber in the path: for phone 12345 the URL is the
	// configured prefix followed by "12345/upload".
	private void uploadFile(Bitmap photo) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			URI uri = new URI(
					WSConfig.WS_TAXI_UPLOAD_IMAGE_FRONT_JSON
					+ phoneNumber + "/upload");
			HttpPost request = new HttpPost(uri);
			File file = new File(fileOperation.fileUri());
			MultipartEntity multipartContent = new MultipartEntity();
			FileBody fileBody = new FileBody(file);
			multipartContent.addPart("image", fileBody);
			request.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			Log.i("**************", String.valueOf(statusCode));
			// Only HTTP 200 counts as success; any other status, or any exception, reports
			// failure.
			if (statusCode == HttpStatus.SC_OK) {
				_handler.obtainMessage(IMAGE_UPLOAD_SUCCESS, photo)
						.sendToTarget();
			} else {
				_handler.sendEmptyMessage(IMAGE_UPLOAD_FAILED);
			}
		} catch (Exception e) {
			Log.e("**************", e.toString());
			_handler.sendEmptyMessage(IMAGE_UPLOAD_FAILED);
		} finally {
			// Runs on every path, so the client's connections are released whatever the outcome.
			httpClient.getConnectionManager().shutdown();
		}
	}

	// Fills the shared request map and starts the add-user work; the reply arrives in
	// onRequestFinished.
	public void sendInfo() {
		waitDialog.show();
		int sexId = 1;
		if (!isMale) {
			sexId = 0;
		}
		String wifiMacAddr = BymeUtil.getMacAddr(getApplicationContext());
		// The map is static, so each call overwrites these keys for whatever request runs next.
		RequestDataProvider.addUserRequestMap.put("mac_addr", wifiMacAddr);// MAC地址
		RequestDataProvider.addUserRequestMap.put("username", username);// 用户名
		RequestDataProvider.addUserRequestMap.put("phone_number", phoneNumber);// 手机号
		RequestDataProvider.addUserRequestMap.put("gender",
				String.valueOf(sexId));
		RequestDataProvider.addUserRequestMap.put("birthday", birthDay);
		RequestDataProvider.addUserRequestMap.put("invite_code", inviteCode);
		RequestDataProvider.addUserRequestMap.put("device_id", deviceID);
		RequestDataProvider.addUserRequestMap.put("channel_id",
				AssetsConfig.getChannalId());
		RequestDataProvider.addUserRequestMap.put("device_type",
				INFO_DEVICE_TYPE_ANDROID);
		mRequestManager
				.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_ADDUSER);// 添加用户
	}

	// Sends the same fields as sendInfo but with the update-user work type.
	public void updateInfo() {
		waitDialog.show();
		int sexId = 1;
		if (!isMale) {
			sexId = 0;
		}
		String wifiMacAddr = BymeUtil.getMacAddr(getApplicationContext());
		RequestDataProvider.addUserRequestMap.put("mac_addr", wifiMacAddr);// MAC地址
		RequestDataProvider.addUserRequestMap.put("username", username);// 用户名
		RequestDataProvider.addUserRequestMap.put("phone_number", phoneNumber);// 手机号
		RequestDataProvider.addUserRequestMap.put("gender",
				String.valueOf(sexId));
		RequestDataProvider.addUserRequestMap.put("birthday", birthDay);
		RequestDataProvider.addUserRequestMap.put("invite_code", inviteCode);
		RequestDataProvider.addUserRequestMap.put("device_id", deviceID);
		RequestDataProvider.addUserRequestMap.put("channel_id",
				AssetsConfig.getChannalId());
		RequestDataProvider.addUserRequestMap.put("device_type",
				INFO_DEVICE_TYPE_ANDROID);
		mRequestManager
				.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_UPDATEUSER);// 更新用户
	}

	private String username;
	private String birthDay;

	// SHOW_DATAPICK is the message code for dateandtimeHandler; DATE_DIALOG_ID is the managed
	// dialog's id.
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	// Seeds the picker from the birthday text: "1990-05-07" gives year 1990, month 4, day 7. Empty
	// text, text not in yyyy-MM-dd form, or a year of 1970 or earlier falls back to today.
	private void setDateTime() {
		String dataStr = birthDayET.getText().toString().trim();
		Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
		Matcher m = p.matcher(dataStr);
		// Split before the check, but the parts are used only after a match, which guarantees
		// three numeric parts.
		String[] dataArray = dataStr.split("-");
		if (!m.matches() || dataStr.equals("")) {
			// 手动建立对象时，拿到当前的时间
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			year = Integer.parseInt(dataArray[0]);
			if (year > STANDARD_TIME_YEAR) {
				month = Integer.parseInt(dataArray[1]) - 1;
				day = Integer.parseInt(dataArray[2]);
			} else {
				// 手动建立对象时，拿到当前的时间
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
		}
	}

	private OnClickListener birthClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The click posts a message, and the handler opens the dialog.
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
		}
	};

	// 更新日期显示
	private void updateDateDisplay() {
		// Zero-pads month and day: year 1990, month 4, day 7 gives "1990-05-07", the form
		// setDateTime matches.
		birthDayET.setText(new StringBuilder().append(year).append("-")
				.append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
				.append("-").append((day < 10) ? "0" + day : day));
	}

	// 日期监听事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Qualified because the parameter named year hides the field.
			InfoActivity.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			updateDateDisplay();
		}
	};

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK: {
				// showDialog builds the dialog once through onCreateDialog and reuses it after
				// that, calling onPrepareDialog before each showing.
				showDialog(DATE_DIALOG_ID);
			}
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, year, month, day);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The reused picker is reset to the current fields each time, so it opens on the date last
		// chosen.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(year, month, day);
			break;
		}
	}

	@Override
	protected void onResume() {
		// The listener is attached from onResume until the screen is destroyed, so results that
		// finish while it is paused are still delivered to it.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onResume.
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's result may reach a recreated screen, which reads the capture path back.
		outState.putString("SD_CARD_TEMP_DIR", SD_CARD_TEMP_DIR);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("修改头像");
		// Item ids 0 and 1 match the cases in onContextItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, "媒体库选择");
		menu.add(Menu.NONE, 1, Menu.NONE, "拍照");
	}

	// Each key is committed in its own edit. Storing deviceID keeps a generated id for later runs.
	private void saveUserInfo() {
		sharedPreferences.edit().putString("username", username).commit();
		sharedPreferences.edit().putString("birth", birthDay).commit();
		sharedPreferences.edit().putBoolean("sex", isMale).commit();
		sharedPreferences.edit().putString("phone", phoneNumber).commit();
		sharedPreferences.edit().putString("invite", inviteCode).commit();
		sharedPreferences.edit().putString("device_id", deviceID).commit();
		sharedPreferences.edit().putString("status", String.valueOf(status))
				.commit();
	}

	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		// 请求失败
		if (resultCode == -1) {

			// A payload on failure carries an error type, or -1 when the key is absent.
			if (payload != null) {
				int errorType = payload.getInt("com.byme.taxi.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}

		} else {
			// On success the work type in the payload decides which request finished.
			int flag = payload.getInt("com.byme.taxi.workerType");
			switch (flag) {
			case PoCRequestManager.BYME_TAXI_WORK_TYPE_ADDUSER:
				saveUserInfo();
				Toast.makeText(this, "恭喜您，注册成功", Toast.LENGTH_SHORT).show();
				break;
			case PoCRequestManager.BYME_TAXI_WORK_TYPE_UPDATEUSER:
				// status becomes 1 before saving, so it is stored, the invite field stays locked,
				// and later confirms go to sendInfo.
				inviteET.setEnabled(false);
				status = 1;
				saveUserInfo();
				Toast.makeText(this, "恭喜您，注册成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		// Cancelled for every outcome, including unknown work types.
		waitDialog.cancel();
	}

}
