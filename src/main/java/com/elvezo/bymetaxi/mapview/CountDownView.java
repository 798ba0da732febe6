/*
 * Draws a pointer bitmap through a Matrix so it can be turned step by step. The first onDraw, when
 * the view size is known, computes the pivot and offset from the width and height. rolate adds 3
 * degrees around that pivot and redraws. endRolate puts the pointer back at the starting offset
 * but does not redraw it.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示正在搜索司机的倒计时动画
 */
public class CountDownView extends View {
	// 首次绘制时初始化矩阵
	private boolean firstDraw;
	// 秒针图片
	Bitmap watchPointer = null;

	/**
	 * Holds the starting translation plus every rotation added since the last reset.
	 */
	Matrix matrix;

	// 旋转中心位置
	private float centerX;
	private float centerY;

	private float translateHeight;
	private float translateWidth;

	public CountDownView(Context context) {
		super(context);
		setWillNotDraw(false);
		this.firstDraw = true;
		matrix = new Matrix();
		watchPointer = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.watch_pointer);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		this.firstDraw = true;
		matrix = new Matrix();
		watchPointer = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.watch_pointer);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Width and height are zero before layout, so the matrix is set up during drawing instead
		// of in the constructor.
		if (firstDraw) {
			initMatrix();
			this.firstDraw = false;
		}// end if

		// 画秒针--初始化为原始位置，动画的话，改变矩阵即可
		canvas.drawBitmap(watchPointer, matrix, null);
	}// end onDraw()

	@SuppressLint("NewApi")
	public void rolate() {
		// 拨动秒针，每次转3度
		matrix.postRotate(3.0f, centerX, centerY);
		this.invalidate();
	}// end rolate()

	/**
	 * Does not call invalidate, so the reset position only appears on the next draw.
	 */
	public void endRolate() {
		// 停止秒针转动，恢复原始位置
		matrix.reset();
		matrix.setTranslate(translateWidth, translateHeight);
	}// end endRolate()

	private void initMatrix() {
		// 按view尺寸比例计算旋转中心和平移位置
		centerX = this.getWidth() * 153 / 307.0f;
		centerY = this.getHeight() * 195 / 348.0f;

		translateWidth = this.getWidth() * 148 / 307.0f;
		translateHeight = this.getHeight() * 37 / 130.0f;

		matrix.setTranslate(translateWidth, translateHeight);
	}// end initMatrix()
}// end View
