/*
 * Square HSV colour picker drawn as a hue and saturation wheel inside a ring split into halves.
 * onSizeChanged derives every radius from the width, renders the wheel once into a bitmap and
 * builds the ring paths, and onDraw needs it to have run. onDraw paints the wheel, the left half
 * ring in the current colour and the right half as a value gradient, plus markers for hue,
 * saturation and value. Touches inside the wheel set hue and saturation; touches on the right at
 * or beyond the inner ring set value. The hsv array survives saved state.
 */
package com.altanex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
	public final Paint fillPaint, valueRingPaint, indicatorPaint, thumbPaint, valuePaint, wheelPaint;
	public final Path fillPath, valueRingPath, indicatorPath;
	public int innerRadius, outerRadius, arrowSize, wheelRadius;
	public final RectF innerBounds, outerBounds, thumbBounds;
	public Matrix wheelMatrix;
	public Bitmap wheelBitmap;
	/**
	 * Hue in degrees, saturation and value in 0 to 1; it starts as white.
	 */
	public float[] hsv = new float[]{ 0f, 0f, 1f };

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		(thumbPaint = new Paint()).setStyle(Paint.Style.STROKE);
		thumbPaint.setStrokeWidth(2f);
		thumbPaint.setARGB(128, 0, 0, 0);
		valuePaint = new Paint();
		valuePaint.setStyle(Paint.Style.STROKE);
		valuePaint.setStrokeWidth(2f);
		indicatorPaint = new Paint();
		(wheelPaint = new Paint()).setAntiAlias(true);
		wheelPaint.setDither(true);
		(valueRingPaint = new Paint()).setAntiAlias(true);
		valueRingPaint.setDither(true);
		(fillPaint = new Paint()).setAntiAlias(true);
		fillPath = new Path();
		valueRingPath = new Path();
		indicatorPath = new Path();
		outerBounds = new RectF();
		innerBounds = new RectF();
		thumbBounds = new RectF();
	}

	public int getColor() {return Color.HSVToColor(hsv);}
	@Override
	public final void onDraw(Canvas canvas) {
		int centerX = getWidth() / 2,
				centerY = getHeight() / 2;

		canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

		fillPaint.setColor(Color.HSVToColor(hsv));
		canvas.drawPath(fillPath, fillPaint);

		// Black, the colour at full value, then white, swept round the centre; wheelMatrix's 270
		// degree turn starts the sweep at the top, so the right half runs from black at the top to
		// the full colour at the bottom, as the value angle below does.
		Shader shader = new SweepGradient(centerX, centerY, new int[]{ Color.BLACK, Color.HSVToColor(new float[]{ hsv[0], hsv[1], 1 }), Color.WHITE }, null);
		shader.setLocalMatrix(wheelMatrix);

		valueRingPaint.setShader(shader);
		canvas.drawPath(valueRingPath, valueRingPaint);

		double hue = (float) Math.toRadians(hsv[0]);
		// The thumb sits opposite the hue angle at saturation times wheelRadius; hue 180 with
		// saturation 1 lands on the wheel's right edge, where onSizeChanged puts hue 180.
		int hueX = (int) (-Math.cos(hue) * hsv[1] * wheelRadius) + centerX,
				hueY = (int) (-Math.sin(hue) * hsv[1] * wheelRadius) + centerY;
		float thumbSize = wheelRadius * 0.075f;

		float thumbHalfSize = thumbSize / 2f;
		float thumbLeft = (int) (hueX - thumbHalfSize),
				thumbTop = (int) (hueY - thumbHalfSize);
		thumbBounds.set(thumbLeft, thumbTop, thumbLeft + thumbSize, thumbTop + thumbSize);

		canvas.drawOval(thumbBounds, thumbPaint);

		// The value line is inverse grey: value 1 draws black, value 0 white.
		valuePaint.setColor(Color.HSVToColor(new float[]{ 0f, 0f, 1f - hsv[2] }));

		// Value maps to an angle from -90 degrees (top, value 0) through 0 (right, 0.5) to 90
		// degrees (bottom, 1), drawn from the inner to the outer radius.
		double valueRadians = (hsv[2] - 0.5f) * Math.PI;
		float valueRadiusX = (float) Math.cos(valueRadians),
				valueRadiusY = (float) Math.sin(valueRadians);

		canvas.drawLine(innerRadius * valueRadiusX + centerX, (innerRadius * valueRadiusY + centerY), outerRadius * valueRadiusX + centerX, outerRadius * valueRadiusY + centerY, valuePaint);

		// The arrow sits outside the ring, between outerRadius and outerRadius + arrowSize.
		if (arrowSize > 0) {
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			// phi is half the angular width of the value indicator arrow
			double theta = (hsv[2] - 0.5f) * Math.PI,
					phi = Math.PI / 96;
			float x0 = (float) (outerRadius * Math.cos(theta)),
					y0 = (float) (outerRadius * Math.sin(theta)),

					x1p = (float) ((outerRadius + arrowSize) * Math.cos(theta + phi)),
					x1m = (float) ((outerRadius + arrowSize) * Math.cos(theta - phi)),

					y1p = (float) ((outerRadius + arrowSize) * Math.sin(theta + phi)),
					y1m = (float) ((outerRadius + arrowSize) * Math.sin(theta - phi));

			indicatorPath.reset();
			indicatorPath.moveTo(centerX + x0, centerY + y0);
			indicatorPath.lineTo(centerX + x1p, centerY + y1p);
			indicatorPath.lineTo(centerX + x1m, centerY + y1m);
			indicatorPath.lineTo(centerX + x0, centerY + y0);

			// Filled with the current colour, then outlined in black along the same path.
			indicatorPaint.setColor(Color.HSVToColor(hsv));
			indicatorPaint.setStyle(Paint.Style.FILL);

			canvas.drawPath(indicatorPath, indicatorPaint);

			indicatorPaint.setStyle(Paint.Style.STROKE);
			indicatorPaint.setStrokeJoin(Paint.Join.ROUND);
			indicatorPaint.setColor(Color.BLACK);

			canvas.drawPath(indicatorPath, indicatorPaint);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller offered size makes the view square, which the width-based radii in
		// onSizeChanged rely on.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle from onSaveInstanceState carries the "color" array; anything else goes
		// straight to the superclass.
		if (!(state instanceof Bundle)) super.onRestoreInstanceState(state);
		else {
			Bundle bundle = (Bundle) state;
			hsv = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		}
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putFloatArray("color", hsv);
		state.putParcelable("super", super.onSaveInstanceState());

		return state;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		int centerX = w / 2,
				centerY = h / 2;

		// Example for w = 1000: spacing 50, arrowSize 40, thickness 80, outer radius 420, inner
		// 340, wheel 290. The arrow reaches 460, inside the 500 half-width.
		int spacing = w * 5 / 100;
		arrowSize = w * 4 / 100;
		int ringThickness = w * 8 / 100,

				outerRadius = centerX - arrowSize - arrowSize;
		this.outerRadius = outerRadius;
		int innerRadius = outerRadius - ringThickness;
		this.innerRadius = innerRadius;
		wheelRadius = innerRadius - spacing;

		outerBounds.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
		innerBounds.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

		// The bitmap is the wheel's bounding square, drawn in onDraw at the centre minus
		// wheelRadius.
		Bitmap wheelBitmap = Bitmap.createBitmap(wheelRadius * 2, wheelRadius * 2, Bitmap.Config.ARGB_8888);
		int[] colors = new int[13];
		float[] hsv = new float[]{ 0f, 1f, 1f };
		// Twelve hues 30 degrees apart from 180, so the sweep's start at the right edge is hue
		// 180; the thirteenth entry repeats the first to close the circle without a seam.
		for (int i = 0; i < colors.length - 1; i++) {
			hsv[0] = (float) ((i * 30 + 180) % 360);
			colors[i] = Color.HSVToColor(hsv);
		}
		colors[colors.length - 1] = colors[0];
		SweepGradient huePicker = new SweepGradient(wheelBitmap.getWidth() / 2, wheelBitmap.getWidth() / 2, colors, null);
		// White at the centre fading to transparent white at wheelRadius, laid over the hue sweep,
		// gives saturation 0 in the middle and 1 at the rim, matching the d / wheelRadius rule in
		// onTouchEvent.
		Shader saturationPicker = new RadialGradient(wheelBitmap.getWidth() / 2, wheelBitmap.getWidth() / 2, wheelRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		Shader colorWheel = new ComposeShader(huePicker, saturationPicker, PorterDuff.Mode.SRC_OVER);
		wheelPaint.setShader(colorWheel);

		new Canvas(wheelBitmap).drawCircle(wheelBitmap.getWidth() / 2f, wheelBitmap.getWidth() / 2f, wheelRadius, wheelPaint);

		// Kept for onDraw; wheelMatrix, built next, rotates the value ring's sweep 270 degrees
		// about the view centre.
		this.wheelBitmap = wheelBitmap;

		(wheelMatrix = new Matrix()).preRotate(270, centerX, centerY);
		// fillPath is the left half ring, filled with the current colour. valueRingPath is the right
		// half, used for the value gradient.
		fillPath.reset();
		valueRingPath.reset();
		fillPath.arcTo(outerBounds, 270, -180);
		fillPath.arcTo(innerBounds, 90, 180);
		valueRingPath.arcTo(outerBounds, 270, 180);
		valueRingPath.arcTo(innerBounds, 90, -180);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX(),
						y = (int) event.getY(),

						cx = x - getWidth() / 2,
						cy = y - getHeight() / 2;

				// d is the distance from the view centre; inside the wheel, a touch straight right
				// of centre gives atan2 of 0 and hue 180.
				double d = Math.sqrt(cx * cx + cy * cy);

				if (d <= wheelRadius) {
					hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
					hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));
					invalidate();
				} else if (x >= getWidth() / 2 && d >= innerRadius) {
					hsv[2] = (float) Math.max(0, Math.min(1, 0.5 + Math.atan2(cy, cx) / Math.PI));
					invalidate();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/**
	 * Overwrites hsv in place without invalidating, so the view redraws only when something else
	 * invalidates it.
	 */
	public void setColor(int color) {Color.colorToHSV(color, hsv);}
}
