/*
 * Stores and loads the user's portrait as taxi/myportrait.jpg on external storage, saves a scaled
 * bitmap as a PNG, and clears the taxi log folder. deleteDirs first builds m_dirs by recursively
 * listing the tree with visitAll, then rootDelete empties the list from the end. A parent is
 * always added before its contents, so removing from the end deletes children before the folders
 * that hold them.
 */
package com.elvezo.bymetaxi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileOperation {

	public static final String IMAGE_NAME = "weibo_call_success.png";
	public static final String FILE_NAME = "myportrait.jpg";

	public static String sdFile = Environment.getExternalStorageDirectory().getPath();

	public static final String FOLDER = sdFile + "/taxi/";

	private ArrayList<File> m_dirs;

	/**
	 * 从SD卡taxi/myportrait.jpg读取自己头像文件
	 * 
	 * @return 文件数据，无SD卡或文件不存在时为null
	 */
	public byte[] getBymeContext() {
		// baos stays null when there is no SD card or the file cannot be opened, so either case
		// returns null. A read error after opening returns the bytes read so far.
		ByteArrayOutputStream baos = null;
		if (isSDCardExist()) {
			FileInputStream fis = null;
			try {

				fis = new FileInputStream(new File(FOLDER + FILE_NAME));
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];

				int len;
				while ((len = fis.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}

			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				try {
					if (baos != null) {
						// Closing a ByteArrayOutputStream has no effect on its buffer, so
						// toByteArray still works after the finally block.
						baos.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return baos != null ? baos.toByteArray() : null;
	}

	/**
	 * 保存图像到手机储存
	 * 
	 * @param context
	 *            上下文
	 * @param bmp
	 *            图像数据
	 * @return String 保存图像的矩地址
	 */
	public static String saveBitmap2File(Context context, Bitmap bmp) {

		String FOLD_PATH;
		if (isSDCardExist()) {

			FOLD_PATH = Environment.getExternalStorageDirectory() + "/taxi";
		} else {
			// Without mounted external storage, the image goes under the app's private files
			// directory instead.
			FOLD_PATH = context.getFilesDir() + "/taxi";
		}

		Bitmap setBit = null;

		// The image is always resized to exactly 480x800, whatever the source aspect ratio is;
		// false turns off filtering.
		setBit = Bitmap.createScaledBitmap(bmp, 480, 800, false);

		String file = "";
		File fImage = new File(FOLD_PATH);
		if (!fImage.exists()) {
			// mkdir creates only the last folder, so the parent directory must already exist.
			fImage.mkdir();
		}

		File fDesc = new File(fImage, IMAGE_NAME);
		try {

			FileOutputStream sharePic = new FileOutputStream(fDesc);
			setBit.compress(Bitmap.CompressFormat.PNG, 100, sharePic);
			sharePic.close();
			// The path is set only after a successful write, so the method returns an empty string
			// on failure.
			file = FOLD_PATH + "/" + IMAGE_NAME;
		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 保存图像到SD卡taxi/myportrait.jpg
	 * 
	 * @param photo
	 *            图像数据
	 * @return 是否写入成功，无SD卡或写入失败时为false
	 */
	public boolean saveBymeContext(byte[] photo) {
		boolean saved = false;
		if (isSDCardExist()) {

			FileOutputStream fos = null;
			try {
				File jpegFolder = new File(FOLDER);
				if (!jpegFolder.exists()) {
					jpegFolder.mkdirs();
				}
				// An existing portrait file is overwritten.
				fos = new FileOutputStream(new File(FOLDER + FILE_NAME));
				fos.write(photo);
				fos.flush();
				saved = true;
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return saved;
	}

	private void visitAll(File tempRoot) {
		File[] dirs = tempRoot.listFiles();
		if (dirs != null) {
			List<File> list = Arrays.asList(dirs);
			// m_dirs must already be non-null; deleteDirs creates it before the first call.
			m_dirs.addAll(list);
			for (int i = 0; i < list.size(); i++) {
				visitAll(list.get(i));
			}
		}

	}

	public void rootDelete() {
		if (m_dirs != null) {
			// Iterating backwards deletes the most recently listed entries first. File.delete
			// fails on a non-empty folder, so the order is required.
			for (int i = m_dirs.size() - 1; i >= 0; i--) {
				File f = m_dirs.remove(i);
				f.delete();
			}
		}
	}

	public void deleteDirs() {
		m_dirs = new ArrayList<File>();
		// FOLDER already ends with "/", and java.io.File collapses the doubled separator.
		File root = new File(FOLDER + "/log/");
		m_dirs.add(root);
		visitAll(root);
		rootDelete();
	}

	/**
	 * 判断SD卡taxi/myportrait.jpg文件是否存在
	 */
	public boolean isExist() {
		boolean portraitExsit = false;

		if (isSDCardExist()) {
			File imageFile = new File(FOLDER + FILE_NAME);
			if (imageFile.exists()) {
				portraitExsit = true;
			}
		}

		return portraitExsit;
	}

	/**
	 * 获取 SD卡taxi/myportrait.jpg文件的 path
	 * 
	 * @return 获取 SD卡taxi/myportrait.jpg文件的 path
	 */
	public String fileUri() {
		String fileUri = null;
		if (isSDCardExist()) {
			File file = new File(FOLDER + FILE_NAME);
			fileUri = file.getAbsolutePath();
		}
		return fileUri;
	}

	public static boolean isSDCardExist() {

		return Environment.getExternalStorageState().equals((Environment.MEDIA_MOUNTED));
	}

}
