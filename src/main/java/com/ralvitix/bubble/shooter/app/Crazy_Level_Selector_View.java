/*
 * Draws a level preview: a background bitmap, then either a grid of bubble bitmaps from a byte
 * table or a status message, and finally the level number centered near the bottom. Sizes come
 * from onSizeChanged, which sets mReady; onDraw draws nothing before that. setLevel only stores
 * the mode and data and does not request a redraw. The hosting context must be a
 * Crazy_Level_Selector, because the constructors cast to it and onDraw draws its background2 and
 * bubble_1 to bubble_8 bitmaps.
 */
package com.ralvitix.bubble.shooter.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Custom view used to display level preview image
 */
public class Crazy_Level_Selector_View extends View {
	private final Paint mPaint = new Paint();
	/**
	 * Indexed [column][row]. onDraw reads 8 columns by 12 rows, where -1 marks an empty cell and 0
	 * to 7 pick a bubble bitmap.
	 */
	byte[][] mData = null;
	/**
	 * Draw mode: above 0 draws the grid, -1 draws "Coming Soon!", -2 draws "Locked", and 0 draws
	 * only the level number.
	 */
	int flag = 0;
	/**
	 * Zero-based; it is shown as level + 1.
	 */
	int level=0;

	// Resources
	Crazy_Level_Selector mContext;

	public Bitmap tBmp = null;
	float mLeft = 0;
	float mTop = 0;
	float mBubbleSize = 0;
	float mFontSize = 0;
	int mWidth = 0;
	int mHeight = 0;
	boolean mReady = false;

	/**
	 * Constructor
	 */
	public Crazy_Level_Selector_View(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Throws ClassCastException if the view is inflated in any other context.
		mContext = (Crazy_Level_Selector) context;
	}

	/**
	 * Constructor
	 */
	public Crazy_Level_Selector_View(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = (Crazy_Level_Selector) context;
	}

	/**
	 * Set current level
	 */
	public void setLevel(int level, int newFlag) {
		// Drops any grid data; used for the text modes (-1, -2) or the number-only mode (0).
		mData = null;
		flag = newFlag;
		this.level = level;
	}
	public void setLevel(int level,byte[][] data) {
		flag = 1;
		mData = data;
		this.level = level;
	}

	/**
	 * On measured
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Width and height
		mWidth = w;
		mHeight = h;
		Log.w("LevelSelectorActivity", "Width: " + mWidth);
		// Calculate
		// Text scales with width: 20 px at 160 wide, so 40 px at 320 wide.
		mFontSize = 20 * (mWidth / 160.0f);

		// mWidth / 9 is integer division before widening to float. At 320 wide, the bubble size
		// and the left and top margins are all 35, not 35.56, and the font size is 40.
		mBubbleSize = mWidth / 9;
		mLeft = mWidth / 9;
		mTop = mWidth / 9;

		// Finished creation
		mReady = true;
	}

	/**
	 * Handle draw
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Super draw
		super.onDraw(canvas);

		// Check if ready
		if (!mReady)
			return;

		// Draw the background
		canvas.drawBitmap(mContext.background2, null, new RectF(0, 0, mWidth, mHeight), mPaint);

		// Rows i run in the outer loop and columns j in the inner loop. At 320 wide, an even row
		// spans x from 35 to 315.
		if (flag > 0) {
			// Loop
			for (int i = 0; i < 12; i++) {
				for (int j = 0; j < 8; j++) {
					// Check if empty
					if (mData[j][i] == -1)
						continue;

					// Calc
					int x0 = 0, y0 = 0;

					// Row even / odd
					if (i % 2 == 0) {
						x0 = (int) (mLeft + mBubbleSize * j);
						y0 = (int) (mTop + mBubbleSize * i);

					} else {
						// Odd rows shift left by half a bubble so the rows interlock. At 320 wide,
						// row 1 column 0 lands at x0 = (int)(35 - 17.5) = 17, y0 = 70.
						x0 = (int) (mLeft - mBubbleSize / 2.0f + mBubbleSize
								* j);
						y0 = (int) (mTop + mBubbleSize * i);
					}

					// Any value other than -1 and 0 to 7 draws nothing.
					int colour = mData[j][i];

					if (colour == 0) {
						canvas.drawBitmap(mContext.bubble_1, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
					} else if (colour == 1) {
						canvas.drawBitmap(mContext.bubble_2, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
                    } else if (colour == 2) {
						canvas.drawBitmap(mContext.bubble_3, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
                    } else if (colour == 3) {
						canvas.drawBitmap(mContext.bubble_4, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
                    } else if (colour == 4) {
						canvas.drawBitmap(mContext.bubble_5, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
                    } else if (colour == 5) {
						canvas.drawBitmap(mContext.bubble_6, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
                    } else if (colour == 6) {
						canvas.drawBitmap(mContext.bubble_7, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
                    } else if (colour == 7) {
						canvas.drawBitmap(mContext.bubble_8, null, new RectF(x0, y0, x0 + mBubbleSize, y0 + mBubbleSize), mPaint);
                    }

				}

			}

		}

		else if (flag == -1) {

			// Text paint for preview
			Paint fontPaint = new Paint();
			fontPaint.setColor(Color.WHITE);
			fontPaint.setTextSize(mFontSize);
			fontPaint.setAntiAlias(true);
			// Centered horizontally by subtracting half the measured text width; the baseline sits
			// at mid height.
			canvas.drawText(
					"Coming Soon!",
					mWidth / 2
							- fontPaint.measureText("Coming Soon!") / 2.0f,
					mHeight / 2, fontPaint);

		} else if (flag == -2) {

			// Text paint for preview
			Paint fontPaint = new Paint();
			fontPaint.setColor(Color.WHITE);
			fontPaint.setTextSize(mFontSize);
			fontPaint.setAntiAlias(true);
			canvas.drawText(
					"Locked",
					mWidth / 2
							- fontPaint.measureText("Unlock") / 2.0f,
					mHeight / 2, fontPaint);

		}

		// Text paint for preview
		Paint fontPaint = new Paint();
		fontPaint.setColor(Color.WHITE);
		fontPaint.setTextSize(mFontSize);
		fontPaint.setAntiAlias(true);
		// The baseline sits one font size above the bottom, for example at height - 40 when the
		// view is 320 wide.
		canvas.drawText(String.valueOf(level + 1), mWidth / 2
				- fontPaint.measureText(String.valueOf(level + 1)) / 2.0f, mHeight
				- mFontSize, fontPaint);

	}

	/**
	 * Marks the view ready and redraws it once finished
	 */
	private class MarkReadyTask extends AsyncTask<Integer, String, Boolean> {

		/**
		 * Does no background work. onPostExecute publishes progress, so onProgressUpdate runs on
		 * the UI thread, sets mReady and invalidates the view.
		 */
		@Override
		public void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Integer... ints) {

			return null;
		}

		/**
		 * On progress update
		 */
		@Override
		protected void onProgressUpdate(String... loadInfo) {
			super.onProgressUpdate(loadInfo);
			mReady = true;
			invalidate();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {

			publishProgress("1.0");
		}
	}

}
