package ru.drarovio.postcard.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grid of colour cells: a row of greys from white to black, a row of bright hues and a row of
 * dark ones. Touching a cell reports its colour.
 */
public class ColorPickerView extends View {
	private static final int COLUMNS = 12;
	private static final int ROWS = 3;
	private final Paint paint = new Paint();
	private final float cellSize;
	private OnColorChangedListener listener;

	public ColorPickerView(Context context) {
		super(context);
		cellSize = 24 * context.getResources().getDisplayMetrics().density;
	}

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Colour of a cell: row 0 greys (column 0 white, the last black), row 1 hues, row 2 dark hues.
	 */
	private static int getColor(int column, int row) {
		if (row == 0) {
			int v = 255 - column * 255 / (COLUMNS - 1);
			return Color.rgb(v, v, v);
		}
		return Color.HSVToColor(new float[] { column * 360f / COLUMNS, 1f, row == 1 ? 1f : 0.5f });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (COLUMNS * cellSize), (int) (ROWS * cellSize));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				paint.setColor(getColor(column, row));
				canvas.drawRect(column * cellSize, row * cellSize, (column + 1) * cellSize, (row + 1) * cellSize, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() / cellSize);
			int row = (int) (event.getY() / cellSize);
			if (column >= 0 && column < COLUMNS && row >= 0 && row < ROWS && listener != null) {
				listener.onColorChanged(getColor(column, row));
			}
		}
		return true;
	}
}
