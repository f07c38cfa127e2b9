package com.jalteno.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a level from 0 to 1 as water filled from the bottom, its top edge drawn as a sine wave.
 * A darker wave sits behind a lighter one, half a wavelength apart.
 */
public class WaveView extends View {
	/**
	 * Not clamped: a value below 0 or above 1 puts the water line under or above the view.
	 */
	private float progress;
	private Paint abovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint belowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		abovePaint.setColor(0xFF7FC8F8);
		belowPaint.setColor(0xFF2F80D0);
	}

	/**
	 * Sets the level, 0 for empty and 1 for full, and redraws.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The darker wave is drawn first so the lighter one is painted over it.
		drawWave(canvas, belowPaint, (float) Math.PI);
		drawWave(canvas, abovePaint, 0);
	}

	private void drawWave(Canvas canvas, Paint paint, float phase) {
		int width = getWidth();
		int height = getHeight();
		// water line, and the wave's height above and below it
		float top = height * (1 - progress);
		// A 300 px tall view gives a 10 px swing each way.
		float amplitude = height / 30f;
		path.reset();
		// Starts at the bottom left so the closed path fills everything under the wave.
		path.moveTo(0, height);
		// One full wavelength across the width, sampled every 4 px. When the width is not
		// divisible by 4, the last few px are covered by the closing line.
		for (int x = 0; x <= width; x += 4) {
			path.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * x / width + phase));
		}
		path.lineTo(width, height);
		path.close();
		canvas.drawPath(path, paint);
	}
}
