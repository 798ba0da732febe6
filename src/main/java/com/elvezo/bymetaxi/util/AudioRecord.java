package com.elvezo.bymetaxi.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio as AMR-NB into a timestamped file under FOLD_NAME.
 */
public class AudioRecord {

	private MediaRecorder mRecorder;
	public String fileName;
	
	public static final String FOLD_NAME = Environment.getExternalStorageDirectory().getAbsolutePath()+"/byme_audio";
	
	private Context context;
	
	public AudioRecord(Context context){
		this.context=context;
	}
	
	/**
	 * Returns true only once recording has actually started. A new MediaRecorder is created on
	 * every call, after the previous one is released; one that fails to start is released too.
	 */
	public boolean startRecord(){
		boolean isInitSuccess = false;
		try {
			if(mRecorder != null){
				mRecorder.release();
			}
			mRecorder= new MediaRecorder();
			// 第一步：设置 音源
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 话筒模式
			// 第二步：设置 输出对象
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 录音的格式
			// MediaRecorder needs this order: source, then output format, then encoder, then
			// output file, before prepare().
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 输出AMR的行式
			
			// 第三步：设置 输出文件
			boolean isSDSuccess = createAudioFile();
			// Without external storage no output file is set and the recorder is never prepared.
			if(!isSDSuccess){
				Toast.makeText(context, "请检查sd卡安装是否正确！", Toast.LENGTH_SHORT).show();
			}else{
				mRecorder.setOutputFile(fileName); // 设置 文件路径

				// 第四步: 准备
				mRecorder.prepare();
				// 第五步： 开始录音
				mRecorder.start();
				
				isInitSuccess = true;
			}
		} catch (IllegalStateException e) {
			isInitSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			isInitSuccess = false;
			e.printStackTrace();
		} catch(Exception e){
			isInitSuccess = false;
			e.printStackTrace();
		}
		if(!isInitSuccess && mRecorder != null){
			mRecorder.release();
		}
		
		return isInitSuccess;
	}
	
	/**
	 * 有SD卡时，在SD卡的byme_audio文件夹下生成以当前时间命名的amr录音文件路径
	 */
	private boolean createAudioFile(){
		boolean audioSD = false;
		if(FileOperation.isSDCardExist()){
			File fold = new File(FOLD_NAME);
			if(!fold.exists()){
				fold.mkdirs();
			}
			
		
			// Named from the current milliseconds, e.g. "/1700000000000_audio.amr". Two recordings
			// started in the same millisecond get the same name.
			String mFileName = "/"+String.valueOf(System.currentTimeMillis())+"_audio.amr";
			// fileName is only assigned here, so getAudioFile depends on a prior successful
			// startRecord.
			fileName = fold+mFileName;
			audioSD = true;
		}else{
			Toast.makeText(context, "请检查sd卡安装是否正确！", Toast.LENGTH_SHORT).show();
		}
		return audioSD;
	}

	/**
	 * The recorder is stopped before its file is deleted.
	 */
	public void deleteRecord(){
		this.stopRecord();
		File file=this.getAudioFile();
		file.delete();
	}

	public boolean stopRecord(){
		boolean isStop =false;
		
		try {
			mRecorder.stop();   // 停止刻录
			mRecorder.reset();   // 重设
			mRecorder.release();  // 刻录完成一定要释放资源
			isStop=true;
		} catch (RuntimeException ex) {
			// stop() throws when no audio was captured yet, e.g. released right after the start.
			ex.printStackTrace();
		}finally{
			mRecorder.release();  // 刻录完成一定要释放资源
		}
		
		return isStop;
	}
	
	public void deleteRecord(File file){
		file.delete();
	}
	public File getAudioFile(){
		File file=new File(fileName);
		return file;
	}
	
	
}
