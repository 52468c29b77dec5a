/*
 * Draws a vertical line down the middle of the view in two segments meeting at crossPositionY:
 * solidPath above and hollowPath below, each dashed or plain. Attributes are read once in the
 * constructor. onSizeChanged builds the paint, both paths and both dash effects from the current
 * size. onDraw picks the segments from lineMode and styleMode, so a change to any of those values
 * takes effect only when the matching callback runs again.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import app.res.StyleableRes;

public class CusDashLineView extends View {
	/**
	 * 默认虚线宽度
	 */
	private int defaultSolidWidth = 10;
	/**
	 * 默认间断的虚线宽度
	 */
	private int defaultHollowWidth = 10;
	/**
	 * 默认白色
	 */
	private int defaultBgColor = Color.WHITE;
	/**
	 * 默认浅灰色
	 */
	private int defaultSolidColor = 0xffdcdcdc;
	/**
	 * 虚线的宽
	 */
	private int solidWidth;
	/**
	 * 间断虚线的宽
	 */
	private int hollowWidth;
	/**
	 * 占位偏移
	 */
	private int dashOffset = 0;
	/**
	 * 虚线的颜色
	 */
	private int solidColor;
	/**
	 * 直线的行数,默认是一行
	 */
	private int lineMode;
	/**
	 * 画笔
	 */
	private Paint strokePaint;
	/**
	 * 双段模式下第二段的绘制
	 */
	private Path hollowPath;
	/**
	 * 单行模式下的绘制
	 */
	private Path solidPath;
	/**
	 * Both effects use the pattern solidWidth on, hollowWidth off; they differ only in phase.
	 */
	private PathEffect hollowPathEffect;
	private PathEffect solidPathEffect;
	/**
	 * Y in pixels where the top segment ends and the bottom segment begins; only used when
	 * lineMode is not 0.
	 */
	private int crossPositionY;
	private int viewHeight;
	/**
	 * Set to the view's width, so the stroke fills the view from side to side.
	 */
	private int strokeWidth;
	/**
	 * Chooses the segments drawn when lineMode is 1; 7 draws both dashed, and values with no case,
	 * such as 2, draw nothing.
	 */
	private int styleMode = 7;//显示类型


	public CusDashLineView(Context context) {
		this(context, null);
	}

	public CusDashLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CusDashLineView(Context context, AttributeSet attrs,
						   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray arrays = context.obtainStyledAttributes(attrs,
				StyleableRes.CusDashLineView, defStyleAttr, 0);
		solidWidth = arrays.getDimensionPixelSize(
				StyleableRes.CusDashLineView_solid_width,
				defaultSolidWidth);// 第二个参数：默认值
		hollowWidth = arrays.getDimensionPixelSize(
				StyleableRes.CusDashLineView_hollow_width,
				defaultHollowWidth);// 第二个参数：默认值
		solidColor = arrays.getColor(
				StyleableRes.CusDashLineView_solid_color,
				defaultSolidColor);// 第二个参数：默认值
		int bgColor = arrays.getColor(
				StyleableRes.CusDashLineView_bg_color,
				defaultBgColor);// 第二个参数：默认值
		dashOffset = arrays.getColor(StyleableRes.CusDashLineView_offset,
				0);// 第二个参数：默认值
		lineMode = arrays.getInt(StyleableRes.CusDashLineView_mode,
				0);// 第二个参数：默认值
		crossPositionY = arrays.getDimensionPixelSize(StyleableRes.CusDashLineView_crossPositionY, 0);
		if (solidWidth == 0) {
			new Throwable(new IllegalArgumentException("the value SolidW san not be zone !"));
		}
		if (hollowWidth == 0) {
			new Throwable(new IllegalArgumentException("the value hollowW san not be zone !"));
		}
		// The TypedArray is returned to the pool after all attributes are read.
		arrays.recycle();
	}

	/**
	 * 上下两段均为虚线
	 */
	private void drawSolidDashedHollowDashed(Canvas canvas) {
		strokePaint.setPathEffect(solidPathEffect);
		canvas.drawPath(solidPath, strokePaint);
		strokePaint.setPathEffect(hollowPathEffect);
		canvas.drawPath(hollowPath, strokePaint);
	}

	/**
	 * 仅上段,虚线
	 */
	private void drawSolidDashedOnly(Canvas canvas) {
		strokePaint.setPathEffect(solidPathEffect);
		canvas.drawPath(solidPath, strokePaint);
	}

	/**
	 * 仅下段,虚线
	 */
	private void drawHollowDashedOnly(Canvas canvas) {
		strokePaint.setPathEffect(hollowPathEffect);
		canvas.drawPath(hollowPath, strokePaint);
	}

	/**
	 * 仅下段,实线
	 */
	private void drawHollowPlainOnly(Canvas canvas) {
		strokePaint.setPathEffect(null);
		canvas.drawPath(hollowPath, strokePaint);
	}

	/**
	 * 仅上段,虚线
	 */
	private void drawSolidDashedOnlyAlt(Canvas canvas) {
		strokePaint.setPathEffect(solidPathEffect);
		canvas.drawPath(solidPath, strokePaint);
	}

	/**
	 * 上段虚线,下段实线
	 */
	private void drawSolidDashedHollowPlain(Canvas canvas) {
		strokePaint.setPathEffect(solidPathEffect);
		canvas.drawPath(solidPath, strokePaint);
		strokePaint.setPathEffect(null);
		canvas.drawPath(hollowPath, strokePaint);
	}

	/**
	 * 仅上段,实线
	 */
	private void drawSolidPlainOnly(Canvas canvas) {
		strokePaint.setPathEffect(null);
		canvas.drawPath(solidPath, strokePaint);
	}

	/**
	 * 上段实线,下段虚线
	 */
	private void drawSolidPlainHollowDashed(Canvas canvas) {
		strokePaint.setPathEffect(null);
		canvas.drawPath(solidPath, strokePaint);
		strokePaint.setPathEffect(hollowPathEffect);
		canvas.drawPath(hollowPath, strokePaint);
	}

	/**
	 * 上下两段均为实线
	 */
	private void drawBothPlain(Canvas canvas) {
		strokePaint.setPathEffect(null);
		canvas.drawPath(solidPath, strokePaint);
		strokePaint.setPathEffect(null);
		canvas.drawPath(hollowPath, strokePaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In mode 0 the top path runs the full height, so this single segment is the whole line;
		// other lineMode values besides 1 draw nothing.
		if (lineMode == 0) {
			drawSolidDashedOnly(canvas);
		} else if (lineMode == 1) {
			switch (styleMode) {
				case 7:
					drawSolidDashedHollowDashed(canvas);
					break;
				case 8:
					drawSolidDashedOnlyAlt(canvas);
					break;
				case 0:
					drawHollowPlainOnly(canvas);
					break;
				case 1:
					drawHollowDashedOnly(canvas);
					break;
				case 5:
					drawSolidPlainOnly(canvas);
					break;
				case 6:
					drawSolidDashedHollowPlain(canvas);
					break;
				case 4:
					drawSolidPlainHollowDashed(canvas);
					break;
				case 3:
					drawBothPlain(canvas);
					break;
			}
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Paths sit at x = w / 2 with a stroke of width w; for example, w 4 puts the line at 2 and
		// covers 0 to 4.
		strokeWidth = w;
		viewHeight = h;
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(solidColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(strokeWidth);
		// In mode 0 the top segment ends at the bottom of the view; otherwise it stops at
		// crossPositionY.
		float hstartY = lineMode == 0 ? viewHeight : crossPositionY;
		solidPath = new Path();
		solidPath.moveTo(strokeWidth / 2.0f, 0);
		solidPath.lineTo(strokeWidth / 2.0f, hstartY);
		hollowPath = new Path();
		// The bottom segment is drawn upward from the bottom edge, so its dash pattern starts at
		// the bottom.
		hollowPath.moveTo(strokeWidth / 2.0f, viewHeight);
		hollowPath.lineTo(strokeWidth / 2.0f, crossPositionY);
		solidPathEffect = new DashPathEffect(new float[]{
				solidWidth, hollowWidth, solidWidth, hollowWidth}, dashOffset);
		// A phase of solidWidth starts the pattern at its gap, so the bottom segment begins with a
		// gap of hollowWidth.
		hollowPathEffect = new DashPathEffect(new float[]{
				solidWidth, hollowWidth, solidWidth, hollowWidth}, solidWidth);


	}

	/**
	 * 设置占位偏移
	 *
	 * @param offset
	 */
	public void setOffset(int offset) {
		// Read only in onSizeChanged, so a new offset shows after the next size change; nothing is
		// redrawn here.
		this.dashOffset = offset;
	}

	public void setStyleMode(int styleMode) {
		// Nothing is redrawn here; the new style shows on the next draw.
		this.styleMode = styleMode;
	}
}
