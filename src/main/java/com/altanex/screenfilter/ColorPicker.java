/*
 * A square view that edits an HSV color held in the public hsv array. In the centre disc, angle
 * picks hue and distance from the centre picks saturation. A right half ring picks value, and the
 * left half ring is filled with the current color. onSizeChanged derives every radius, the hue
 * bitmap, the ring paths and the rotation matrix from the width, and onDraw draws from those, so a
 * size change must come before the first draw. onTouchEvent writes hsv and invalidates, and onDraw
 * reads it back. The color survives recreation inside a Bundle.
 */
package com.altanex.screenfilter;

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
	private int outerRadius;
	private int innerRadius;
	private int hueRadius;
	private int outerMargin;
	private int ringWidth;
	private int indicatorSize;
	private int ringGap;
	private RectF outerRect,innerRect;
	private RectF handleRect;
	private Path colorFillPath;
	private Path valuePath;
	private Path indicatorPath;
	private Paint fillPaint;
	private Paint handlePaint;
	private Paint linePaint;
	private Paint valuePaint;
	private Paint gradientPaint;
	private Paint indicatorPaint;
	private Matrix rotationMatrix;
	private Bitmap hueBitmap;
	/**
	 * Layout is {hue 0..360, saturation 0..1, value 0..1}, and it starts as white (saturation 0,
	 * value 1). setColor overwrites this same array in place.
	 */
	public float[] hsv;
	private final int defaultStrokeWidth = 4;
	private final int defaultRingGap = 5;
	private final int defaultRingSize = 8;
	private final int defaultPadding = 4;

	public ColorPicker(Context context) {
		super(context);
		hsv = new float[] {0.0f,0.0f, 1.0f};
		initPaints();
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		hsv = new float[] {0.0f,0.0f, 1.0f};
		initPaints();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		hsv = new float[] {0.0f,0.0f, 1.0f};
		initPaints();
	}

	/**
	 * Builds a sweep of 13 hue stops, 30 degrees apart and starting at 180. The last stop repeats
	 * the first so the sweep wraps without a seam. Starting at 180 matches the touch mapping: a
	 * touch to the right of centre has atan2 0, which gives hue 180, and that is where the sweep
	 * begins.
	 */
	private Bitmap createHueBitmap(int width, int height) {
		Bitmap buffer = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		int colors[] = new int[13];
		float hsv[] = new float[] {0.0f,1.0f,1.0f};
		for (int i = 0; i < colors.length; i++) {
			hsv[0] = ((30*i) + 180) % 360;
			colors[i] = Color.HSVToColor(hsv);
		}
		colors[12] = colors[0];
		SweepGradient hueGradient = new SweepGradient(width/2, height/2, colors, null);
		// Opaque white at the centre fades to transparent at hueRadius and is drawn over the hues,
		// so the centre reads as saturation 0 and the rim as full saturation.
		RadialGradient maskGradient = new RadialGradient(width/2, height/2, hueRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		ComposeShader shader = new ComposeShader(hueGradient, maskGradient, PorterDuff.Mode.SRC_OVER);
		gradientPaint.setShader(shader);
		Canvas canvas = new Canvas(buffer);
		canvas.drawCircle(width/2, height/2, hueRadius, gradientPaint);
		return buffer;
	}
	private void initPaints() {
		handlePaint = new Paint();
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setStrokeWidth(2);
		handlePaint.setARGB(128,0,0,0);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		indicatorPaint = new Paint();
		gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
		gradientPaint.setDither(true);
		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setDither(true);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		colorFillPath = new Path();
		valuePath = new Path();
		indicatorPath = new Path();
		outerRect = new RectF();
		innerRect = new RectF();
		handleRect = new RectF();
	}

	private void drawValueIndicator(Canvas canvas) {
		int xc = this.getWidth()/2;
		int yc = this.getHeight()/2;
		// Maps value to an angle of pi*(v-0.5). With y pointing down, v=0 is the top, v=0.5 is the
		// right and v=1 is the bottom of the ring.
		double angle = Math.PI * (hsv[2] - 0.5f);
		double margin =  Math.PI / 96;
		double aplus = angle + margin;
		double aminus = angle - margin;
		// The tip touches the outer ring edge, and the two base corners sit indicatorSize farther
		// out, pi/96 on either side, which forms a thin triangle pointing inward.
		double x0 = Math.cos(angle) * outerRadius;
		double y0 = Math.sin(angle) * outerRadius;
		double x1 = Math.cos(aplus) * (outerRadius + indicatorSize);
		double y1 = Math.sin(aplus) * (outerRadius + indicatorSize);
		double x2 = Math.cos(aminus) * (outerRadius + indicatorSize);
		double y2 = Math.sin(aminus) * (outerRadius + indicatorSize);
		indicatorPath.reset();
		indicatorPath.moveTo(((float) x0) + xc, ((float) y0) + yc);
		indicatorPath.lineTo(((float) x1) + xc, ((float) y1) + yc);
		indicatorPath.lineTo(((float) x2) + xc, ((float) y2) + yc);
		indicatorPath.lineTo((float) x0 + xc, (float) y0 + yc);
		// Filled with the current color first, then outlined in black with the same path.
		indicatorPaint.setColor(Color.HSVToColor(hsv));
		indicatorPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(indicatorPath, indicatorPaint);
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorPaint.setStrokeJoin(Paint.Join.ROUND);
		indicatorPaint.setColor(Color.BLACK);
		canvas.drawPath(indicatorPath, indicatorPaint);
	}
	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int xc = this.getWidth()/2;
		int yc = this.getHeight()/2;
		canvas.drawBitmap(hueBitmap, xc - hueRadius, yc - hueRadius, null);
		fillPaint.setColor(Color.HSVToColor(hsv));
		canvas.drawPath(colorFillPath, fillPaint);
		// The gradient runs black, then the current hue and saturation at full value, then white.
		// The 270-degree rotation moves its start to the top. Along the drawn right half it
		// therefore goes from black at the top to the full-value color at the bottom, matching the
		// value angles. The white end falls on the undrawn left side.
		float[] color = new float[] {hsv[0], hsv[1], 1.0f};
		SweepGradient valueGradient = new SweepGradient(xc, yc, new int[] {Color.BLACK, Color.HSVToColor(color), Color.WHITE}, null);
		valueGradient.setLocalMatrix(rotationMatrix);
		valuePaint.setShader(valueGradient);
		canvas.drawPath(valuePath, valuePaint);
		float radian = (float) Math.toRadians(hsv[0]);
		// Hue is 180 plus the touch angle, so negating cos and sin undoes that offset. Example:
		// hue 180 gives -cos(pi) = 1, which puts the handle right of centre at
		// saturation*hueRadius.
		int xh = xc + (int) (-Math.cos(radian) * hsv[1] * hueRadius);
		int yh = yc + (int) (-Math.sin(radian) * hsv[1] * hueRadius);
		// The oval's box is handleRadius wide on each side and centred on (xh, yh).
		float handleRadius = 0.075f * hueRadius;
		int xhr = (int) (xh - (handleRadius/2));
		int yhr = (int) (yh - (handleRadius/2));
		handleRect.set(xhr, yhr, xhr+handleRadius, yhr+handleRadius);
		canvas.drawOval(handleRect, handlePaint);
		// A gray of 1-value, so the marker is black on a light ring and white on a dark one.
		linePaint.setColor(Color.HSVToColor(new float[] {0.0f, 0.0f, 1.0f - hsv[2]}));
		double limit = hsv[2] - 0.5f;
		double pi = Math.PI;
		float xlc = (float) Math.cos(pi * limit);
		float ylc = (float) Math.sin(pi * limit);
		canvas.drawLine(xc+(innerRadius * xlc), yc+(innerRadius * ylc), xc+(outerRadius * xlc), yc+(outerRadius * ylc), linePaint);
		// indicatorSize is w*4/100 in integers, so it is 0 for widths below 25, and no indicator
		// is drawn.
		if (indicatorSize > 0) {
			drawValueIndicator(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the sizes are read, not the modes, and the smaller one is used for both sides, so
		// the view is always square.
		int minSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		this.setMeasuredDimension(minSize, minSize);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle from onSaveInstanceState carries the color. Any other state goes straight
		// to View.
		if(state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			hsv = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putFloatArray("color", this.hsv);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int xCenter = w/2;
		int yCenter = h/2;
		// Example w=400: ringGap 20, outerMargin 16, indicatorSize 16, ringWidth 32,
		// outerRadius 168, innerRadius 136, hueRadius 116.
		ringGap = w * defaultRingGap / 100;
		outerMargin = w * defaultPadding / 100;
		indicatorSize = w * defaultPadding / 100;
		ringWidth = w * defaultRingSize / 100;
		// Leaves room past the ring for the margin and for the value triangle, which reaches
		// indicatorSize beyond outerRadius.
		outerRadius = (w/2) - outerMargin - indicatorSize;
		innerRadius = outerRadius - ringWidth;
		hueRadius = innerRadius - ringGap;
		outerRect.set(xCenter - outerRadius, yCenter - outerRadius, xCenter + outerRadius, yCenter + outerRadius);
		innerRect.set(xCenter - innerRadius, yCenter - innerRadius, xCenter + innerRadius, yCenter + innerRadius);
		// Rebuilt at each size so the bitmap exactly covers the hue disc, which onDraw centres on
		// the view.
		hueBitmap = createHueBitmap(hueRadius*2, hueRadius*2);
		rotationMatrix = new Matrix();
		rotationMatrix.preRotate(270, w/2, h/2);
		// drop arcs built for a previous size
		colorFillPath.reset();
		valuePath.reset();
		// colorFillPath is the left half ring (outer arc counter-clockwise top to bottom, inner
		// arc back). valuePath is the mirrored right half.
		colorFillPath.arcTo(outerRect, 270.0f,-180.0f);
		colorFillPath.arcTo(innerRect, 90.0f,180.0f);
		valuePath.arcTo(outerRect, 270.0f,180.0f);
		valuePath.arcTo(innerRect, 90.0f,-180.0f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		int xi,yi,dx,dy;
		double dist;
		// DOWN and MOVE are always claimed, so the view keeps the gesture even when a move lands
		// outside both regions. The gap between hueRadius and innerRadius, and the left half, are
		// ignored.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				xi = (int)event.getX();
				yi = (int)event.getY();
				dx = xi - (this.getWidth()/2);
				dy = yi - (this.getHeight()/2);
				dist = Math.sqrt((dx * dx) + (dy * dy));
				if (dist <= hueRadius) {
					// atan2 spans -180..180 degrees, so hue lands in 0..360. Example: a touch
					// straight below centre (dx 0, dy 50) gives 90 degrees, so hue is 270.
					this.hsv[0] = (float) (180.0 + Math.toDegrees(Math.atan2(dy, dx)));
					this.hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (dist / hueRadius))); // clamped to guard against an "Infinity" result
					this.invalidate();
				} else if ((xi >= (this.getWidth()/2)) && (dist >= innerRadius)) {
					// Here dx is at least 0, which keeps atan2 within plus or minus pi/2. Example:
					// straight up gives 0.5-0.5 = 0, and straight right gives 0.5.
					this.hsv[2] = (float) Math.max(0.0, Math.min(1.0, 0.5 + (Math.atan2(dy, dx)/Math.PI)));
					this.invalidate();
				}
				break;
			default:
				handled = super.onTouchEvent(event);
				break;
		}
		return handled;
	}

	/**
	 * Sets the picker's color from an ARGB color value.
	 */
	public void setColor(int color) {
		// Alpha is discarded. Code holding this array sees the new values.
		Color.colorToHSV(color, hsv);
	}
}
