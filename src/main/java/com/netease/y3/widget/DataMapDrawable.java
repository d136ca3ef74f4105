/*
 * Draws the same five-value radar pentagon as a Drawable, without a background bitmap. The
 * constructor computes the points once from halfWidth, so the values cannot change after
 * construction. draw builds fresh paints and a fresh path on each call.
 */
package com.netease.y3.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.netease.y3.Y3Application;

public class DataMapDrawable extends Drawable {
	float[] mValues;
	float[] points;

	/**
	 * 数据地图
	 * 
	 * @param halfWidth 半径
	 * @param values 5个数据值(0-100)
	 */
	public DataMapDrawable(float halfWidth, float[] values) {
		mValues = values;
		// Centre and radius are both halfWidth, so a value of 100 reaches the edge of a
		// 2·halfWidth square. With halfWidth 50, a value of 100 at i = 0 lands at (50, 0).
		Angles5 mAngles5 = new Angles5(halfWidth, halfWidth, halfWidth);
		points = mAngles5.getVectorPoints(5, mValues);
	}

	@Override
	public void draw(Canvas canvas) {
		if (points == null || points.length != 10) {
			return;
		}

		Paint mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(0x6615C3F5);
		// Stroke widths here are multiplied by the device density rather than given as fixed
		// pixels.
		mBackgroundPaint.setStrokeWidth(5 * Y3Application.DEVICE_DENSITY);
		Paint mPointPaint = new Paint();
		mPointPaint.setColor(0x00ffffff);
		mPointPaint.setStrokeWidth(10 * Y3Application.DEVICE_DENSITY);
		Path mPath = new Path();

		canvas.save();
		canvas.drawPoints(points, mPointPaint);
		// The path is new on every draw, so no reset is needed before starting it.
		mPath.setLastPoint(points[0], points[1]);

		for (int i = 1; i < 5; i++) {
			mPath.lineTo(points[2 * i], points[2 * i + 1]);
		}
		mPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(mPath, mBackgroundPaint);
		canvas.restore();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	static class Angles5 {
		public static final float PI = 3.1415927f;

		private float mRadius;
		private float mCircleX;
		private float mCircleY;

		/**
		 * 求5个角度的坐标
		 * 
		 * @param mRadius
		 * @param mCircleX
		 * @param mCircleY
		 */
		public Angles5(float mRadius, float mCircleX, float mCircleY) {
			super();
			this.mRadius = mRadius;
			this.mCircleX = mCircleX;
			this.mCircleY = mCircleY;
		}

		/**
		 * 返回2n个float值,逆时针数据坐标,
		 * 
		 * @param n
		 */
		public float[] getVectorPoints(int n, float[] datas) {
			float[] vectors = new float[n * 2];

			for (int i = 0; i < n; i++) {
				// 从正上方开始，每个点间隔72度
				float cosx = 4.712389f - i * 1.2566371f;
				float rate = datas[i] / 100;

				vectors[2 * i] = mCircleX + mRadius * rate
						* (float) Math.cos(cosx);
				vectors[2 * i + 1] = mCircleY + mRadius * rate
						* (float) Math.sin(cosx);
			}
			return vectors;
		}
	}

}
