/*
 * Draws a five-axis radar shape over a background bitmap. setValues turns five 0–100 values into
 * five screen points through the nested Angles5 helper, stores them in the shared points array and
 * requests a redraw. onDraw then paints the bitmap, the points and a filled pentagon joining them.
 * Nothing is drawn until setValues has produced exactly ten coordinates.
 */
package com.netease.y3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.y3.R;
import com.netease.y3.Y3Application;

/**
 * 数据地图
 */
public class DataMap extends View {

	Path mPath;
	Paint mBackgroundPaint;
	Paint mPointPaint;
	Bitmap mBG;
	float[] mValues;
	float[] points;

	public DataMap(Context context) {
		super(context);
		init();
	}

	public DataMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DataMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 数据地图
	 * 
	 * @param context
	 * @param basic 未使用
	 * @param values 5个数据值(0-100)
	 */
	public DataMap(Context context,float basic,float[] values) {
		// The basic argument is not read, and values must hold at least five entries or setValues
		// throws.
		this(context);
		setValues(values);
	}

	public void init() {
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(0x6615C3F5);
		mBackgroundPaint.setStrokeWidth(5);
		mPointPaint = new Paint();
		mPointPaint.setColor(0x00ffffff);
		mPointPaint.setStrokeWidth(10);
		mPath = new Path();

		mBG = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_datamap);
	}

	public void setValues(float[] values) {
		mValues = values;

		// Radius and centre are the base numbers 72, 106 and 113, scaled by this density-based
		// factor.
		float rate = 1.0F * Y3Application.DEVICE_DENSITY * 16.0f / 21.0f;
		Angles5 mAngles5 = new Angles5(rate * 72, rate * 106, rate * 113);
		// Fewer than five values throws ArrayIndexOutOfBoundsException, and a null array throws
		// NullPointerException.
		points = mAngles5.getVectorPoints(5, mValues);
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Guards the draws that run before setValues has filled points.
		if (points == null || points.length != 10) {
			return;
		}
		canvas.save();
		canvas.drawBitmap(mBG, 0, 0, null);
		canvas.drawPoints(points, mPointPaint);
		// The path is reset so that each redraw outlines only the current values.
		mPath.reset();
		// On an empty path setLastPoint acts as a move, so the outline starts at the first point
		// and the fill closes it back there.
		mPath.setLastPoint(points[0], points[1]);

		for (int i = 1; i < 5; i++) {
			mPath.lineTo(points[2 * i], points[2 * i + 1]);
		}
		mPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(mPath, mBackgroundPaint);
		canvas.restore();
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
		 * 返回2n个float值,顺时针数据坐标,
		 * 
		 * @param n
		 */
		public float[] getVectorPoints(int n, float[] datas) {
			float[] vectors = new float[n * 2];

			for (int i = 0; i < n; i++) {
				// 从正上方开始，每个点间隔72度
				float cosx = 4.712389f + i * 1.2566371f;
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
