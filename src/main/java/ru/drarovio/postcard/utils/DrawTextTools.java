/*
 * Renders a TextItem into a bitmap as word-wrapped lines with an outline and a shadow.
 * makeTextBitmap calls drawText twice: once without drawing, to measure the wrapped height, then
 * on a bitmap tall enough to hold it. drawText breaks the text into lines and passes each finished
 * line to the drawing overload, which places it by alignment.
 */
package ru.drarovio.postcard.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.util.StringTokenizer;

import ru.drarovio.postcard.items.TextItem;

public class DrawTextTools {

	public static Bitmap makeTextBitmap(TextItem text) {
		// The 10 px tall bitmap only serves the measuring pass; its width sets the wrap width for
		// both passes.
		Bitmap bitmap = Bitmap.createBitmap(text.textWidth, 10, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int y = 10;
		int textHeight = drawText(y, text, canvas, false);
		// Adds 50 px of room below the measured text; the height never drops below 10.
		if (textHeight + 50 > bitmap.getHeight()) {
			bitmap = Bitmap.createBitmap(text.textWidth, textHeight + 50, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);		
		}
		drawText(y, text, canvas, true);
		return bitmap;
	}

	public static int drawText(int y, TextItem text, Canvas canvas, boolean isDraw) {
		Paint paint = new Paint();
		paint.setColor(text.textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(text.textSize);
		// Any font other than Default is taken as a path to a font file.
		if(!text.font.equals("Default")) {
			Typeface tf = Typeface.createFromFile(text.font);
			paint.setTypeface(tf);
		}
		int x = 0;

		float canvasWidth = canvas.getWidth() + x;
		// Newlines become a separate <n> token, since StringTokenizer splits on whitespace and
		// would otherwise drop them; runs of spaces collapse to one.
		String textForDraw = text.text.replace("\n", " <n> ");
		StringTokenizer st = new StringTokenizer(textForDraw);
		String line = "";
		float textX = 0;
		float textY = y;
		float sp = paint.measureText(" ");
		float w;
		float bl = paint.ascent();// distance above the baseline (negative)
		while (st.hasMoreTokens()) {
			String word = st.nextToken();
			if (word.equals("<n>")) {
				if (isDraw) {
					drawText(text, canvas, paint, line, textY - bl, text.align);
				}
				line = "";
				textX = x;
				// Each line moves the baseline down by descent minus ascent; with an ascent of -30
				// and a descent of 8, a line takes 38 px.
				textY = textY - bl + paint.descent();
			} else {
				w = paint.measureText(word);
				// The width check counts one space even before a line's first word.
				float nextx = textX + sp + w;
				// A word too wide for an empty line sits alone on it and overflows.
				if (nextx > canvasWidth && textX != x) {
					if (isDraw) {
						drawText(text, canvas, paint, line, textY - bl, text.align);
					}
					line = "";
					textX = x;
					textY = textY - bl + paint.descent();
				}
				line += (textX != x ? " " : "") + word;
				textX += sp + w;
			}
		}
		if (isDraw) {
			drawText(text, canvas, paint, line, textY - bl, text.align);
		}
		// Height spans all lines: three lines of 38 px leave textY at y + 76, and adding 38 gives
		// 114.
		float height = textY - y + (paint.descent() - bl);
		Log.v("textY",""+textY);
		Log.v("y",""+y);
        Log.v("paint.descent()",""+paint.descent());
        Log.v("bl",""+bl);
		return (int) height;
	}

	public static void drawText(TextItem text, Canvas canvas, Paint paint, String line, float y, int align) {
		// The stroke copy draws the outline first, so the fill painted next sits on top of it.
		Paint painter = new Paint(paint);
		painter.setColor(text.borderColor);
		painter.setTextSize(text.textSize);
		painter.setStyle(Paint.Style.STROKE);
		painter.setAntiAlias(true);
		painter.setStrokeWidth(text.borderSize);

		float offsetX = 10, offsetY = 10;
		// This sets the shadow on the caller's paint, so it stays on that paint for later lines.
		paint.setShadowLayer(text.shadow.radius, offsetX, offsetY, text.shadow.color);
		painter.setShadowLayer(text.shadow.radius, offsetX, offsetY, text.shadow.color);
		float canvasWidth = canvas.getWidth();
		switch (align) {
		case TextItem.LEFT:
			// Left lines start after the border width and shadow radius; right and centered lines
			// also keep a further 10 px margin.
			canvas.drawText(line, text.borderSize + text.shadow.radius, y, painter);
			canvas.drawText(line, text.borderSize + text.shadow.radius, y, paint);
			break;
		case TextItem.RIGHT:
			canvas.drawText(line, canvasWidth - paint.measureText(line) - text.borderSize - text.shadow.radius - 10, y, painter);
			canvas.drawText(line, canvasWidth - paint.measureText(line) - text.borderSize - text.shadow.radius - 10, y, paint);
			break;
		case TextItem.CENTER:
			canvas.drawText(line, (canvasWidth - paint.measureText(line) - text.borderSize - text.shadow.radius - 10)/2, y, painter);
			canvas.drawText(line, (canvasWidth - paint.measureText(line) - text.borderSize - text.shadow.radius - 10)/2, y, paint);
			break;
		}
	}
}
