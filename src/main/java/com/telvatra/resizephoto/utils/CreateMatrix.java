package com.telvatra.resizephoto.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public class CreateMatrix {

	private Matrix matrix = new Matrix();
	private Matrix start_matrix = new Matrix();
	private float start_x = 0;
	private float start_y = 0;

	/**
	 * Drags the photo: a down event starts a drag from the current position, and each move
	 * shifts it by the finger's distance from where that drag started.
	 */
	public Matrix onTouchMove(MotionEvent event, View view) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start_matrix.set(matrix);
			start_x = event.getX();
			start_y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(start_matrix);
			matrix.postTranslate(event.getX() - start_x, event.getY() - start_y);
			break;
		}
		return matrix;
	}
}
