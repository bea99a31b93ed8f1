/*
 * Draws the vertical temperature scale beside the chart: a line at the right edge, plus a tick and
 * a label for every multiple of ten between a minimum and a maximum. The range is read again from
 * the TCManager preferences on each onDraw, so refreshView, which only invalidates, picks up newly
 * saved limits. onSizeChanged supplies the width and height that the drawing uses.
 */
package com.example.hc_tw60.browse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class YaxisView extends View {
	private int myWidth, myHeight;
	private int m_iTempMax ;
	private int m_iTempMin ;
	private float m_fDensityY;

	/**
	 * When the Flag preference is true, the scale top is the stored maximum plus 3. Otherwise the
	 * stored strings are used as they are, defaulting to 100 and -30. parseInt throws if a stored
	 * string is not an integer.
	 */
	public void initMaxMin(Context context) {
		m_SharedPreferences = context.getSharedPreferences("TCManager", Context.MODE_PRIVATE);// 共享参数 "TCManager"
		boolean isSet = m_SharedPreferences.getBoolean("Flag", false);
		if (isSet) {
			m_iTempMax = Integer.parseInt(m_SharedPreferences.getString("TCMax", "100")) + 3;
			m_iTempMin = Integer.parseInt(m_SharedPreferences.getString("TCMin", "-30"));
		} else {
			m_iTempMax = Integer.parseInt(m_SharedPreferences.getString("TCMax", "100"));
			m_iTempMin = Integer.parseInt(m_SharedPreferences.getString("TCMin", "-30"));
		}
	}

	private SharedPreferences m_SharedPreferences;

	public YaxisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
	}

	public YaxisView(Context context) {
		super(context);
		m_Context = context;
	}

	public YaxisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
	}

	/**
	 * 刷新界面.
	 */
	public void refreshView() {
		invalidate();
	}

	private Context m_Context;

	@Override
	protected void onDraw(Canvas canvas) {
		initMaxMin(m_Context);
		Paint mPaint = getPaint(Style.FILL, 2f, Color.WHITE, 10);
		//最底部空留了50.
		m_fDensityY = (float) (myHeight-50)/ (float) (m_iTempMax - m_iTempMin);
		canvas.drawColor(Color.BLACK);

		canvas.drawLine(myWidth - 1, 0, myWidth - 1, myHeight-50, mPaint);
		mPaint.setColor(Color.WHITE);
		for (int i = m_iTempMin; i <= m_iTempMax; i++) {
			if (i % 10 == 0) {
				// Higher values sit nearer the top. With the numbers above, 100 maps to y 0, 0
				// maps to y 200 and -30 maps to y 260.
				float h = (float) (m_iTempMax - i) * m_fDensityY;
				canvas.drawLine(myWidth - 4, h, myWidth - 1, h, mPaint);
				float size = mPaint.measureText("" + i);
				// The label is right-aligned against the tick, and +7 moves it down toward the tick.
				canvas.drawText("" + i, myWidth - size - 6, h + 7, mPaint);
			}
		}
	}

	/**
	 * 画笔的设置
	 *
	 * @param style
	 * @param strokWidth
	 * @param color
	 * @param textSize
	 * @return
	 */
	public Paint getPaint(Style style, float strokWidth, int color,
			float textSize) {
		// Reads the display density from the window, so m_Context must be an Activity. The text
		// size is scaled by the density; the stroke width is not.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) m_Context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		float density = metrics.density; // 像素密度
		Paint paint = new Paint();
		paint.setStyle(style);// 画笔的风格
		paint.setStrokeWidth(strokWidth);// 线的粗细
		paint.setColor(color);// 画笔的颜色
		paint.setAntiAlias(true);// 反锯齿效果
		paint.setDither(true);
		if (textSize != 0) {
			paint.setTextSize(textSize * density);// 字体大小
		}
		return paint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.myHeight = h;
		this.myWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
