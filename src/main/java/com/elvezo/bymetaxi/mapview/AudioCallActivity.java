/*
 * Lets the user hold a button to record a voice taxi request, then confirm it and upload the
 * recording. Pressing starts the recorder and a watchdog thread. Releasing chooses between
 * discarding the recording and asking for confirmation. The recorder stop, the upload and the
 * deletion all run as delayed messages: a shared Timer fires after one second and posts to
 * stopAudioHandler on the main thread, which holds the recorded file in audioFile between steps.
 * The upload runs on its own thread and reports to handler, which either opens the map screen or
 * restores the button.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.util.AudioRecord;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.CharArrayBuffer;
import org.json.JSONObject;

/**
 * 语音打车：按住按钮录音，松开后确认发送
 */
public class AudioCallActivity extends Activity {
	// 后退按钮
	private RelativeLayout audioCallingBack;

	// 语音打车
	private RelativeLayout audioCallBtn;

	// 话筒TextView
	private TextView microphone;

	/**
	 * Recording animation icon, shown while the button is held and hidden by stopAudioRecord.
	 */
	private ImageView recording;

	// 按钮文字：按住说话打车/发送中
	private TextView sending;
	// 标识话筒录音是否完成
	private volatile boolean audioFinish = false;

	// 录音设备
	private AudioRecord audioRecord;

	// 录音文件
	private File audioFile = null;

	// Activity的状态：活动/销毁
	private int activityState;

	/**
	 * Lifecycle flags checked by the handlers and dialogs so that nothing runs after onDestroy.
	 */
	private static final int ACTIVITY_STATE_ACITIVE = 1;
	private static final int ACTIVITY_STATE_DESTROY = 2;

	/**
	 * Message codes sent from the upload thread to handler.
	 */
	private static final int AUDIO_SEND_SUCCESS = 3;
	private static final int AUDIO_SEND_FAIL = 4;

	// 日志打印标识
	private static final String AudioCallTAG = "com.elvezo.bymetaxi.mapview.AudioCallActivity";

	/**
	 * One Timer runs every one-second delayed step, so those tasks run in scheduled order;
	 * onDestroy cancels it.
	 */
	private Timer timer = new Timer();

	// 后退按钮处理事件，关闭页面
	private View.OnClickListener callBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 语音打车按钮的触摸监听事件
	private View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
		// 触摸下的时间
		private volatile long beginRecorderTime;
		// 记录点击语音录音按钮到松开按钮之间的时间
		private long overRecorderTime;
		// True only if the recorder actually started on this press; it gates ACTION_UP so a failed
		// start is never stopped or sent.
		private boolean isInitStart = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				beginRecorderTime = System.currentTimeMillis();
				audioFinish = false;
				isInitStart = startAudioRecord();
				if (isInitStart) {
					// Watchdog polls once a second. If 10 s pass without release, it posts to
					// overTimeHandler, which discards the recording on the main thread. An earlier
					// release, or a new press, ends the loop within about a second.
					final long begin = beginRecorderTime;
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (true) {
								if (System.currentTimeMillis()
										- beginRecorderTime < 1000 * 10) {
									try {
										Thread.sleep(1000);
										// Exits when the button was released, or when a newer
										// press replaced beginRecorderTime.
										if (!audioFinish && begin == beginRecorderTime) {
											continue;
										} else {
											break;
										}// end if
									} catch (InterruptedException e) {
										// An interrupt is only logged, and the loop checks the
										// elapsed time again.
										e.printStackTrace();
									}// end try
								} else {
									// At 10 s or more this thread cannot touch the UI itself, so
									// it asks the main thread to discard the recording.
									overTimeHandler.sendEmptyMessage(0);
									break;
								}// end timer = 10s
							}// end while
						}// end run()
					}).start();
				} else {
					// State 1 matches no case in stopAudioRecord, so this only resets the button
					// and hides the animation.
					stopAudioRecord(1);
				}// end isInitStart
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isInitStart) {
					isInitStart = false;
					audioFinish = true;
					overRecorderTime = System.currentTimeMillis()
							- beginRecorderTime;
					// A 600 ms press is discarded with a prompt; a 4200 ms press stops the
					// recorder and asks for confirmation. At 10 s or more this branch does nothing
					// because the watchdog has already discarded the recording.
					if (overRecorderTime < 1000) {
						stopAudioRecord(3);
						showAudioOverTimeDialog("\u8bf4\u6e05\u695a\u4e00\u4e9b\u53f8\u673a\u624d\u4f1a\u63a5\u4f60\u54e6\uff0c\u518d\u8bf4\u4e00\u6b21\u5427\uff01");
					} else if (overRecorderTime < 10000) {
						stopAudioRecord(2);
						showAudioCallDialog();
					}// end if
				}// end isInitStart
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler stopAudioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after onDestroy are dropped.
			if (activityState == ACTIVITY_STATE_ACITIVE) {
				switch (msg.what) {
				// 1 stops the recorder and keeps its file; 2 uploads that file; 3 deletes it.
				// Cases 2 and 3 clear audioFile, so a second send or delete finds null and does
				// nothing.
				case 1:
					audioRecord.stopRecord();
					audioFile = audioRecord.getAudioFile();
					break;
				// The confirm button schedules this message after the release scheduled message 1,
				// so the timer posts the stop first and audioFile is already set.
				case 2:
					if (audioFile != null) {
						sendAudioFile(audioFile);
						audioFile = null;
					}
					break;
				case 3:
					if (audioFile != null) {
						audioRecord.deleteRecord(audioFile);
						audioFile = null;
					}
					break;
				}// end switch
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On success, UserInfoBean.callingId has just been set by the upload thread, and it is
			// passed to the map screen together with the calling work type.
			if (msg.what == AUDIO_SEND_SUCCESS) {
				Toast.makeText(AudioCallActivity.this, "\u53d1\u9001\u6210\u529f",
						Toast.LENGTH_SHORT).show();
				TaxiMapViewActivity.isHome = false;
				Intent intent = new Intent(AudioCallActivity.this,
						TaxiMapViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORE_TYPE_CALLING);
				bundle.putString("calling_id", UserInfoBean.callingId);
				intent.putExtra("response", bundle);
				intent.putExtra("isTextCalling", false);
				startActivity(intent);
			} else {
				// Any other code is a failure: the button is enabled again and its text and green
				// background are restored.
				audioCallBtn.setEnabled(true);
				sending.setText("\u6309\u4f4f\u8bf4\u8bdd\u6253\u8f66");
				audioCallBtn.setBackgroundResource(R.drawable.green_btn_background);
				Toast.makeText(AudioCallActivity.this,
						"\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 语音打车超时
	@SuppressLint("HandlerLeak")
	private Handler overTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs the same discard as a too-short press, but with a too-long message.
			if (activityState == ACTIVITY_STATE_ACITIVE) {
				stopAudioRecord(3);
				showAudioOverTimeDialog("\u5bf9\u4e0d\u8d77\uff0c\u8bf4\u8bdd\u65f6\u95f4\u4e0d\u53ef\u4ee5\u592a\u957f\u5440\uff01");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_call);

		// Must be set before any touch, because every handler and dialog checks it.
		activityState = ACTIVITY_STATE_ACITIVE;
		this.audioRecord = new AudioRecord(this);

		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 后退按钮
		audioCallingBack = (RelativeLayout) findViewById(R.id.calling_back);
		// 话筒按钮
		audioCallBtn = (RelativeLayout) findViewById(R.id.audio_call_button);
		// 话筒
		microphone = (TextView) findViewById(R.id.audio_call_microphone);
		// 录音动画图标
		recording = (ImageView) findViewById(R.id.recording);
		sending = (TextView) findViewById(R.id.main_calling_audio_text);
		// 动态设置话筒高度为屏幕的2/3
		int microPhoneHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight() * 2 / 3;
		microphone.setHeight(microPhoneHeight);

		audioCallingBack.setOnClickListener(callBack);
		audioCallBtn.setOnTouchListener(audioTouchListener);
	}// end initView()

	/**
	 * 开始录音
	 * 
	 * @return 录音是否成功开始
	 */
	private boolean startAudioRecord() {
		// The pressed background and animation appear before the recorder starts; on a failed
		// start the caller resets them through stopAudioRecord(1).
		audioCallBtn.setBackgroundResource(R.drawable.green_btn_background_press);
		recording.setVisibility(View.VISIBLE);
		return audioRecord.startRecord();
	}

	/**
	 * 显示录音提示对话框
	 */
	private void showAudioOverTimeDialog(String message) {
		// No dialog is built once the activity is destroyed.
		if (activityState == ACTIVITY_STATE_ACITIVE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AudioCallActivity.this);
			builder.setMessage(message)
					.setPositiveButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
	}

	/**
	 * 显示语音打车对话框
	 */
	private void showAudioCallDialog() {
		if (activityState == ACTIVITY_STATE_ACITIVE) {
			// Not cancellable, so the user must either send or cancel; either choice decides what
			// happens to the pending file.
			new AlertDialog.Builder(AudioCallActivity.this)
					.setCancelable(false)
					.setMessage("\u662f\u5426\u786e\u5b9a\u8bed\u97f3\u547c\u53eb\uff1f")
					.setPositiveButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									audioCallBtn.setBackgroundResource(R.drawable.share_btn_background);
									sending.setText("\u53d1\u9001\u4e2d");
									// Disabling the button blocks a new press while the upload is
									// pending; only the failure path in handler enables it again.
									audioCallBtn.setEnabled(false);
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											stopAudioHandler
													.sendEmptyMessage(2);
										}
									}, 1000);
									dialog.cancel();
								}
							})
					.setNegativeButton("\u53d6\u6d88",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes the file through message 3, one second later, after
									// the stop from the release has stored it.
									stopAudioRecord(4);
									dialog.cancel();
								}
							}).create().show();
		}
	}

	/**
	 * 停止录音
	 */
	private void stopAudioRecord(final int state) {
		// The green background and hidden animation are restored for every state, including states
		// that match no case.
		audioCallBtn.setBackgroundResource(R.drawable.green_btn_background);
		recording.setVisibility(View.GONE);
		switch (state) {
		// State 2 stops the recorder after one second; state 3 deletes the current recording at
		// once; state 4 deletes the stored file after one second.
		case 2:
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					stopAudioHandler.sendEmptyMessage(1);
				}
			}, 1000);
			break;
		case 3:
			audioRecord.deleteRecord();
			break;
		case 4:
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					stopAudioHandler.sendEmptyMessage(3);
				}
			}, 1000);
			break;
		}
	}

	/**
	 * 发送语音文件
	 */
	private void sendAudioFile(final File file) {
		// Runs off the main thread and reports only through handler. Both the connect and read
		// timeouts are 10 s.
		new Thread(new Runnable() {
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpConnectionParams
						.setConnectionTimeout(client.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
				try {
					URI uri = new URI(
							WSConfig.WS_TAXI_SEND_AUDIO_RECORDER_URL_JSON);
					HttpPost request = new HttpPost(uri);

					MultipartEntity multipartEntity = new MultipartEntity();
					FileBody fileBody = new FileBody(file);
					StringBody phone_num = new StringBody(
							UserInfoBean.phoneNumber);
					StringBody s_lat = new StringBody(String
							.valueOf(UserInfoBean.latitude));
					StringBody s_long = new StringBody(String
							.valueOf(UserInfoBean.longitude));
					// Sends the audio file together with the phone number and the current latitude
					// and longitude from UserInfoBean.
					multipartEntity.addPart("calling", fileBody);
					multipartEntity.addPart("phone_num", phone_num);
					multipartEntity.addPart("s_lat", s_lat);
					multipartEntity.addPart("s_long", s_long);
					request.setEntity(multipartEntity);

					HttpResponse response = client.execute(request);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					HttpEntity entity = response.getEntity();
					Log.i(AudioCallTAG, String.valueOf(statusCode));
					// Only a 200 response with a body that parses as JSON and contains calling_id
					// counts as success. Any other status, or any exception in building, sending
					// or parsing, sends AUDIO_SEND_FAIL.
					if (statusCode == 200) {
						// getContentLength is negative when the length is unknown, so 4096 is used
						// as the starting buffer capacity; the buffer grows as chars are appended
						// either way.
						int i = (int) entity.getContentLength();
						if (i < 0) {
							i = 4096;
						}
						InputStreamReader reader = new InputStreamReader(entity
								.getContent());
						CharArrayBuffer buffer = new CharArrayBuffer(i);
						char[] tmp = new char[1024];
						int l;
						while ((l = reader.read(tmp)) != -1) {
							buffer.append(tmp, 0, l);
						}
						Log.e(AudioCallTAG,
								"audiofile:" + buffer.toString());
						JSONObject json = new JSONObject(buffer.toString());
						UserInfoBean.callingId = json.getString("calling_id");
						handler.sendEmptyMessage(AUDIO_SEND_SUCCESS);
					} else {
						handler.sendEmptyMessage(AUDIO_SEND_FAIL);
					}
				} catch (Exception e) {
					Log.e(AudioCallTAG, e.toString());
					handler.sendEmptyMessage(AUDIO_SEND_FAIL);
				} finally {
					// The connection manager is shut down on every path.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * 销毁Activity时，取消定时器
	 */
	@Override
	protected void onDestroy() {
		// The state changes before the timer is cancelled, so messages already posted are ignored.
		// The cancel also drops any delayed stop, send or delete that is still pending.
		activityState = ACTIVITY_STATE_DESTROY;
		timer.cancel();
		super.onDestroy();
	}

}// end Activity
