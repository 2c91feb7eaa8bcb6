/*
 * Runs the bubble-shooter game on a SurfaceView. The view only passes its surface lifecycle, size
 * and touches to one GameThread, which owns all game state. While the surface exists, that thread
 * advances the game by one frame and draws it on every loop, under its own lock; touches and state
 * saves take the same lock. A shot flies from the launcher, bounces off the side walls and sticks
 * to the ceiling or to the board. There a same-colour group of three or more pops, and bubbles no
 * longer linked to the ceiling fall. The context must be a Crazy_Level_Selector, which supplies
 * bitmaps, settings and level progress.
 */
package com.ralvitix.bubble.shooter.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

/**
 * The playfield. The game works in fixed board units, scaled to the view when drawn and when a
 * touch is read, so that its rules don't depend on the screen's size.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Cells per row; every row holds this many, and odd rows are shifted left by half a bubble
	 * rather than holding one fewer.
	 */
	static final int COLUMNS = LevelManager.COLUMNS;
	/**
	 * A bubble that sticks in this row, counted from the top of the playfield with the lowered
	 * ceiling (the 13th row), loses the level.
	 */
	static final int LOSE_ROW = LevelManager.ROWS;
	/** Bubble colours 0 to 7, drawn with the activity's bubble_1 to bubble_8. */
	static final int COLOURS = 8;
	/**
	 * Bubble diameter in board units; also the centre distance below which a flying bubble touches
	 * a board bubble.
	 */
	static final float BUBBLE = 32f;
	/** Rows sit closer than a bubble, so that each cell touches its six neighbours. */
	static final float ROW_HEIGHT = 28f;
	/** Even rows span half a bubble to 8.5, odd rows sit half a bubble to the left. */
	static final float FIELD_WIDTH = BUBBLE * 8.5f;
	/**
	 * Board height; the launcher sits at 400 near its bottom, and the status text at 434.
	 */
	static final float FIELD_HEIGHT = 440f;
	/**
	 * The launcher is centred across the field: 272 / 2 = 136.
	 */
	static final float LAUNCH_X = FIELD_WIDTH / 2;
	static final float LAUNCH_Y = 400f;
	/** Board units a flying bubble moves each frame. */
	static final float SPEED = 8f;
	/** The aim keeps at least this much of its direction pointing upward. */
	static final float MIN_UP = 0.1f;
	/**
	 * Every 8th shot that sticks without ending the level lowers the ceiling by one row.
	 */
	static final int SHOTS_PER_ROW = 8;
	/**
	 * The run loop sleeps this long after each frame, so frames are at least 25 ms apart.
	 */
	static final int FRAME_MS = 25;
	/**
	 * Frame counts for a held bubble: 6000 / 25 = 240 frames before the hurry sound and 9000 / 25
	 * = 360 before it is shot on its own; they count updates, not clock time.
	 */
	static final int HURRY_FRAMES = 6000 / FRAME_MS;
	static final int LAUNCH_FRAMES = 9000 / FRAME_MS;

	/**
	 * Made once per view; a Thread can be started only once, so surfaceCreated starts it only
	 * while it is still NEW.
	 */
	private GameThread thread;

	/**
	 * From the layout: the built-in levels, starting at the level kept for the current style.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences sp = context.getSharedPreferences(Crazy_Level_Selector.PREFS_NAME, Context.MODE_PRIVATE);
		// SEASON1 keeps its level under "level" and every other style under "level-acarde"; the
		// level is 0 when nothing is stored.
		int level = sp.getInt(GameStyle.mCurrentStyle == GameStyle.SEASON1 ? "level" : "level-acarde", 0);
		init(new LevelManager(GameStyle.mCurrentStyle, level));
	}

	/**
	 * A custom level set.
	 */
	public GameView(Context context, byte[] levels, int startingLevel) {
		super(context);
		init(new LevelManager(levels, startingLevel));
	}

	private void init(LevelManager levelManager) {
		// Surface callbacks come to this view, which passes them on to the thread.
		getHolder().addCallback(this);
		setFocusable(true);
		thread = new GameThread(levelManager);
	}

	public GameThread getThread() {
		return thread;
	}

	/**
	 * Stops the thread and frees its sounds.
	 */
	public void cleanUp() {
		thread.cleanUp();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag is set before the start, so the first loop already draws; a surface created
		// again later only sets the flag, because the thread is already running.
		thread.mSurfaceOK = true;
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	/**
	 * Nothing happens here: the scale follows the view's size through onSizeChanged.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop then stops locking the canvas and stops updating, so the game stands still
		// until a new surface exists.
		thread.mSurfaceOK = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		thread.setSurfaceSize(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed; the thread decides what it means.
		return thread.doTouch(event);
	}

	/**
	 * Holds the game for the view's whole life. While the surface exists it moves the game on
	 * each frame and draws it.
	 */
	public class GameThread extends Thread {
		/**
		 * Won and lost both wait for a lifted touch, which starts the next level or replays this
		 * one.
		 */
		static final int STATE_PLAYING = 0;
		static final int STATE_WON = 1;
		static final int STATE_LOST = 2;

		private final LevelManager mLevelManager;
		/**
		 * At most NUM_SOUNDS sounds at once, on the music stream; the pool is released only in
		 * cleanUp.
		 */
		final SoundPool mSoundPool = new SoundPool(Crazy_Level_Selector.NUM_SOUNDS, AudioManager.STREAM_MUSIC, 0);
		/**
		 * Sound IDs returned by the pool, indexed by the Crazy_Level_Selector.SOUND_ constants
		 * that play takes.
		 */
		private final int[] mSounds = new int[Crazy_Level_Selector.NUM_SOUNDS];
		/**
		 * One paint serves all drawing; its colour, size and alignment change within a frame, and
		 * drawBubble sets white back after its colourblind labels.
		 */
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Random mRandom = new Random();

		/**
		 * Volatile because cleanUp writes it from another thread while the loop reads it on each
		 * pass.
		 */
		private volatile boolean mRun = true;
		/**
		 * Set by the UI thread's surface callbacks and read by the loop.
		 */
		volatile boolean mSurfaceOK = false;

		/** [column][row counted from the ceiling], -1 for an empty cell. */
		byte[][] mBoard;
		/** The launcher's two bubbles: the one to shoot and the next. */
		int mCurrent;
		int mNext;
		/** Rows the ceiling has come down. */
		int mDrops;
		/**
		 * Counts shots that stuck without ending the level; each multiple of SHOTS_PER_ROW lowers
		 * the ceiling.
		 */
		int mShots;
		int mState;
		boolean mPaused;
		/**
		 * Frames the launcher's bubble has waited; reset by launch and by newGame.
		 */
		int mHeldFrames;

		/**
		 * While true, a bubble is in flight and a new shot is refused.
		 */
		boolean mFlying;
		int mFlyColour;
		/**
		 * Centre of the flying bubble and its step per frame, both in board units; the step has
		 * length SPEED.
		 */
		float mFlyX, mFlyY, mFlyDX, mFlyDY;
		/**
		 * Unit aim direction, straight up at first; it is kept between touches, so a touch exactly
		 * on the launcher keeps the old aim.
		 */
		float mAimX = 0, mAimY = -1;

		/** Screen pixels = board units * mScale + offset. */
		float mScale = 1;
		/**
		 * The offsets centre the scaled field in the view and leave black bars on the longer side.
		 */
		float mOffsetX = 0;
		float mOffsetY = 0;

		GameThread(LevelManager levelManager) {
			super("GameThread");
			mLevelManager = levelManager;
			Context context = getContext();
			mSounds[Crazy_Level_Selector.SOUND_WON] = mSoundPool.load(context, R.raw.sound_won, 1);
			mSounds[Crazy_Level_Selector.SOUND_LOST] = mSoundPool.load(context, R.raw.sound_lost, 1);
			mSounds[Crazy_Level_Selector.SOUND_LAUNCH] = mSoundPool.load(context, R.raw.sound_launch, 1);
			mSounds[Crazy_Level_Selector.SOUND_DESTROY] = mSoundPool.load(context, R.raw.sound_destroy, 1);
			mSounds[Crazy_Level_Selector.SOUND_REBOUND] = mSoundPool.load(context, R.raw.sound_rebound, 1);
			mSounds[Crazy_Level_Selector.SOUND_STICK] = mSoundPool.load(context, R.raw.sound_stick, 1);
			mSounds[Crazy_Level_Selector.SOUND_HURRY] = mSoundPool.load(context, R.raw.sound_hurry, 1);
			mSounds[Crazy_Level_Selector.SOUND_NEWROOT] = mSoundPool.load(context, R.raw.sound_newroot, 1);
			mSounds[Crazy_Level_Selector.SOUND_NOH] = mSoundPool.load(context, R.raw.sound_noh, 1);
			// Called last, so a board and launcher colours exist before any surface, touch or
			// restoreState.
			newGame();
		}

		@Override
		public void run() {
			// The loop keeps running while the surface is gone and only sleeps.
			while (mRun) {
				if (mSurfaceOK) {
					SurfaceHolder holder = getHolder();
					// The canvas is locked before this thread's lock is taken. Update and draw
					// then run together under that lock, so a touch, save or restore can't fall
					// between an update and the frame drawn from it.
					Canvas c = holder.lockCanvas();
					synchronized (this) {
						// The game still moves on when no canvas is returned.
						updateGame();
						if (c != null) {
							doDraw(c);
						}
					}
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				// An interrupt from cleanUp cuts the sleep short, and the cleared mRun then ends
				// the loop.
				try {
					sleep(FRAME_MS);
				} catch (InterruptedException e) {
					// cleanUp ends the loop
				}
			}
		}

		void cleanUp() {
			mRun = false;
			interrupt();
			// Joining from this thread itself would never return, so only other threads wait.
			boolean retry = isAlive() && Thread.currentThread() != this;
			while (retry) {
				try {
					// Waits until run has returned, and retries if this wait is itself
					// interrupted.
					join();
					retry = false;
				} catch (InterruptedException e) {
					// try again
				}
			}
			// Taken under the lock, so the release waits for any touch being handled, which may
			// play a sound.
			synchronized (this) {
				mSoundPool.release();
			}
		}

		/** Restarts the current level. */
		public synchronized void newGame() {
			// A fresh array with one row more than a level holds; the extra bottom row, LOSE_ROW,
			// starts empty, and a bubble stuck there loses the level at once.
			mBoard = new byte[COLUMNS][LOSE_ROW + 1];
			byte[][] level = mLevelManager.getLevel(mLevelManager.getLevelIndex());
			for (int c = 0; c < COLUMNS; c++) {
				for (int r = 0; r <= LOSE_ROW; r++) {
					mBoard[c][r] = r < LevelManager.ROWS ? level[c][r] : -1;
				}
			}
			mDrops = 0;
			mShots = 0;
			mState = STATE_PLAYING;
			mPaused = false;
			mFlying = false;
			mHeldFrames = 0;
			// Picked after the board is filled, so both colours come from those on it.
			mCurrent = pickColour();
			mNext = pickColour();
		}

		public synchronized void startGame(int level) {
			mLevelManager.setLevelIndex(level);
			newGame();
		}

		/** Plays the next level, the first after the last. */
		public synchronized void nextGame() {
			mLevelManager.goToNextLevel();
			newGame();
			((Crazy_Level_Selector) getContext()).updateMaxLevel();
		}

		public synchronized int getCurrentLevelIndex() {
			return mLevelManager.getLevelIndex();
		}

		/** The game stands still until the player touches it. */
		public synchronized void pause() {
			// Cleared only by a lifted touch, in doTouch.
			mPaused = true;
		}

		public synchronized void saveState(Bundle map) {
			// Columns are laid end to end, LOSE_ROW + 1 bytes each; with LOSE_ROW 12, cell (3, 12)
			// sits at 3 * 13 + 12 = 51.
			byte[] board = new byte[COLUMNS * (LOSE_ROW + 1)];
			for (int c = 0; c < COLUMNS; c++) {
				System.arraycopy(mBoard[c], 0, board, c * (LOSE_ROW + 1), LOSE_ROW + 1);
			}
			// A bubble in flight, the pause and the held-frame count are not stored.
			map.putByteArray("game-board", board);
			map.putInt("game-level", mLevelManager.getLevelIndex());
			map.putInt("game-current", mCurrent);
			map.putInt("game-next", mNext);
			map.putInt("game-drops", mDrops);
			map.putInt("game-shots", mShots);
			map.putInt("game-state", mState);
		}

		public synchronized void restoreState(Bundle map) {
			byte[] board = map.getByteArray("game-board");
			for (int c = 0; c < COLUMNS; c++) {
				// Needs mBoard already sized by newGame in the constructor, and a stored board of
				// COLUMNS * (LOSE_ROW + 1) bytes.
				System.arraycopy(board, c * (LOSE_ROW + 1), mBoard[c], 0, LOSE_ROW + 1);
			}
			// The level index changes without newGame, so the stored board takes the place of the
			// level's own.
			mLevelManager.setLevelIndex(map.getInt("game-level"));
			mCurrent = map.getInt("game-current");
			mNext = map.getInt("game-next");
			mDrops = map.getInt("game-drops");
			mShots = map.getInt("game-shots");
			mState = map.getInt("game-state");
			// Nothing is in flight after a restore.
			mFlying = false;
		}

		synchronized void setSurfaceSize(int width, int height) {
			// Fits the whole field: a 1080 x 1920 view gives min(1080 / 272, 1920 / 440) = 3.97,
			// so the width fills and (1920 - 440 * 3.97) / 2 ≈ 86 pixels pad the top and the
			// bottom.
			mScale = Math.min(width / FIELD_WIDTH, height / FIELD_HEIGHT);
			mOffsetX = (width - FIELD_WIDTH * mScale) / 2;
			mOffsetY = (height - FIELD_HEIGHT * mScale) / 2;
		}

		/**
		 * Touching aims from the launcher to the finger, and lifting it shoots. A touch on a won,
		 * lost or paused game goes on instead.
		 */
		synchronized boolean doTouch(MotionEvent event) {
			int action = event.getActionMasked();
			boolean up = action == MotionEvent.ACTION_UP;
			if (mPaused) {
				// Down and move events keep the game paused; the lift resumes it but does not
				// shoot.
				mPaused = !up;
			} else if (mState == STATE_WON) {
				if (up) {
					nextGame();
				}
			} else if (mState == STATE_LOST) {
				if (up) {
					newGame();
				}
			} else {
				// Turns pixels back into board units by undoing mScale and the offsets; every
				// down, move and up changes the aim.
				aim((event.getX() - mOffsetX) / mScale, (event.getY() - mOffsetY) / mScale);
				if (up) {
					// Only one bubble flies at a time; a lift during a flight plays SOUND_NOH
					// instead.
					if (mFlying) {
						play(Crazy_Level_Selector.SOUND_NOH);
					} else {
						launch();
					}
				}
			}
			return true;
		}

		private void aim(float x, float y) {
			float dx = x - LAUNCH_X;
			float dy = y - LAUNCH_Y;
			float len = (float) Math.hypot(dx, dy);
			// A touch right on the launcher has no direction, so the previous aim stays.
			if (len == 0) {
				return;
			}
			dx /= len;
			dy /= len;
			// An aim pointing down, or flatter than MIN_UP, is raised to exactly MIN_UP upward and
			// sqrt(1 - 0.01) ≈ 0.995 sideways, on the same side. A touch level with the launcher
			// on the left gives (-0.995, -0.1); one straight below gives (0.995, -0.1).
			if (dy > -MIN_UP) {
				dy = -MIN_UP;
				dx = (float) Math.sqrt(1 - MIN_UP * MIN_UP) * (dx < 0 ? -1 : 1);
			}
			mAimX = dx;
			mAimY = dy;
		}

		private void launch() {
			mFlying = true;
			mFlyColour = mCurrent;
			mFlyX = LAUNCH_X;
			mFlyY = LAUNCH_Y;
			// Every flight rises by at least 0.8 units a frame, so it always reaches the ceiling
			// or a bubble.
			mFlyDX = mAimX * SPEED;
			mFlyDY = mAimY * SPEED;
			// The next bubble moves up, and a new next is drawn from the board's colours.
			mCurrent = mNext;
			mNext = pickColour();
			mHeldFrames = 0;
			play(Crazy_Level_Selector.SOUND_LAUNCH);
		}

		/** Moves the game on by one frame. */
		synchronized void updateGame() {
			// No frame counts while the game is paused, won or lost.
			if (mPaused || mState != STATE_PLAYING) {
				return;
			}
			if (mFlying) {
				moveFlying();
			} else if (!Crazy_Level_Selector.getDontRushMe()) {
				mHeldFrames++;
				// The hurry sound plays once, on exactly the 240th frame; at 360 the bubble is
				// shot along the current aim, and launch resets the count.
				if (mHeldFrames == HURRY_FRAMES) {
					play(Crazy_Level_Selector.SOUND_HURRY);
				} else if (mHeldFrames >= LAUNCH_FRAMES) {
					launch();
				}
			}
		}

		private void moveFlying() {
			float radius = BUBBLE / 2;
			mFlyX += mFlyDX;
			mFlyY += mFlyDY;
			// Past a side wall, the centre is mirrored back across it: x = 12 becomes 2 * 16 - 12
			// = 20 on the left, and x = 260 becomes 2 * 256 - 260 = 252 on the right.
			if (mFlyX < radius || mFlyX > FIELD_WIDTH - radius) {
				mFlyX = mFlyX < radius ? 2 * radius - mFlyX : 2 * (FIELD_WIDTH - radius) - mFlyX;
				mFlyDX = -mFlyDX;
				play(Crazy_Level_Selector.SOUND_REBOUND);
			}
			// The ceiling counts as touched once the bubble's top reaches the lowered ceiling's
			// edge at mDrops * 28.
			boolean touches = mFlyY - radius <= mDrops * ROW_HEIGHT;
			// Otherwise contact is with any board bubble whose centre is closer than one diameter;
			// the loops stop at the first one found.
			for (int c = 0; c < COLUMNS && !touches; c++) {
				for (int r = 0; r <= LOSE_ROW && !touches; r++) {
					touches = mBoard[c][r] != -1
							&& Math.hypot(mFlyX - cellX(c, r), mFlyY - cellY(r)) < BUBBLE;
				}
			}
			if (touches) {
				stick();
			}
		}

		float cellX(int column, int row) {
			// Even rows start one full bubble from the left and odd rows half a bubble: column 3
			// is at 128 in even rows and at 112 in odd ones.
			return (column + (row % 2 == 0 ? 1f : 0.5f)) * BUBBLE;
		}

		float cellY(int row) {
			// Rows are counted from the ceiling, so each drop moves every row 28 units down
			// without changing mBoard; row 0 with no drops is at 16, touching the top.
			return (mDrops + row) * ROW_HEIGHT + BUBBLE / 2;
		}

		/**
		 * Puts the flying bubble in the nearest free cell, pops its group of three or more, drops
		 * what no longer hangs from the ceiling, and ends or goes on with the level.
		 */
		private void stick() {
			mFlying = false;
			int column = 0, row = 0;
			double best = Double.MAX_VALUE;
			for (int c = 0; c < COLUMNS; c++) {
				// Only cells drawn at or above the losing row are searched: after one drop, rows 0
				// to 11.
				for (int r = 0; r + mDrops <= LOSE_ROW; r++) {
					double d = Math.hypot(mFlyX - cellX(c, r), mFlyY - cellY(r));
					// The nearest empty cell wins, whether or not it touches anything: a bubble
					// reaching the ceiling at x = 136 with no drops lands in (3, 0), centred at
					// 128.
					if (mBoard[c][r] == -1 && d < best) {
						best = d;
						column = c;
						row = r;
					}
				}
			}
			mBoard[column][row] = (byte) mFlyColour;
			// Landing in the losing row, counted with the drops, loses the level before any
			// popping.
			if (row + mDrops >= LOSE_ROW) {
				endLevel(STATE_LOST, Crazy_Level_Selector.SOUND_LOST);
				return;
			}
			// The same-colour group, with the new bubble included.
			ArrayList<int[]> group = connected(column, row, true);
			if (group.size() >= 3) {
				removeAll(group);
				Score.addScore(getContext(), 10 * group.size());
				// Every occupied ceiling cell floods its whole attached cluster, of any colour; a
				// ceiling cell already reached is skipped.
				ArrayList<int[]> hanging = new ArrayList<int[]>();
				for (int c = 0; c < COLUMNS; c++) {
					if (mBoard[c][0] != -1 && !contains(hanging, c, 0)) {
						hanging.addAll(connected(c, 0, false));
					}
				}
				// Whatever no cluster reached hangs from nothing and falls: popping 3 and dropping
				// 2 scores 3 * 10 + 2 * 20 = 70.
				int fallen = 0;
				for (int c = 0; c < COLUMNS; c++) {
					for (int r = 0; r <= LOSE_ROW; r++) {
						if (mBoard[c][r] != -1 && !contains(hanging, c, r)) {
							mBoard[c][r] = -1;
							fallen++;
						}
					}
				}
				Score.addScore(getContext(), 20 * fallen);
				play(Crazy_Level_Selector.SOUND_DESTROY);
			} else {
				play(Crazy_Level_Selector.SOUND_STICK);
			}
			// An empty board wins, whether it was emptied by popping or by falling.
			if (lowestRow() < 0) {
				endLevel(STATE_WON, Crazy_Level_Selector.SOUND_WON);
				return;
			}
			// Counts only shots that neither lost nor won; with mShots at 7, this shot makes 8 and
			// lowers the ceiling.
			if (++mShots % SHOTS_PER_ROW == 0) {
				mDrops++;
				play(Crazy_Level_Selector.SOUND_NEWROOT);
				// The lowest bubble's drawn row; reaching LOSE_ROW after the drop loses the level.
				if (lowestRow() + mDrops >= LOSE_ROW) {
					endLevel(STATE_LOST, Crazy_Level_Selector.SOUND_LOST);
					return;
				}
			}
			// Launcher colours that are gone from the board are replaced with ones still on it.
			if (!hasColour(mCurrent)) {
				mCurrent = pickColour();
			}
			if (!hasColour(mNext)) {
				mNext = pickColour();
			}
		}

		private void endLevel(int state, int sound) {
			mState = state;
			play(sound);
			// A win and a loss both hand the score to Score.submit.
			Score.submit(getContext());
		}

		/**
		 * The cells joined to this one through neighbours, of its colour only when sameColour.
		 */
		private ArrayList<int[]> connected(int column, int row, boolean sameColour) {
			ArrayList<int[]> found = new ArrayList<int[]>();
			found.add(new int[] { column, row });
			// Breadth-first: the list grows while it is walked and also serves as the visited set,
			// so each cell is added once.
			for (int i = 0; i < found.size(); i++) {
				int c = found.get(i)[0], r = found.get(i)[1];
				// Neighbour columns in the rows above and below are c and c + 1 for even rows, and
				// c - 1 and c for odd rows, matching the half-bubble shift in cellX: odd cell (4,
				// 1) touches (3, 0), (4, 0), (3, 2) and (4, 2).
				int shift = r % 2 == 0 ? 0 : -1;
				int[][] around = { { c - 1, r }, { c + 1, r }, { c + shift, r - 1 }, { c + shift + 1, r - 1 },
						{ c + shift, r + 1 }, { c + shift + 1, r + 1 } };
				for (int[] n : around) {
					if (n[0] >= 0 && n[0] < COLUMNS && n[1] >= 0 && n[1] <= LOSE_ROW && mBoard[n[0]][n[1]] != -1
							&& (!sameColour || mBoard[n[0]][n[1]] == mBoard[column][row])
							&& !contains(found, n[0], n[1])) {
						found.add(n);
					}
				}
			}
			return found;
		}

		private boolean contains(ArrayList<int[]> cells, int column, int row) {
			// A linear scan; cells are compared by value, since each int[] is a new array.
			for (int[] cell : cells) {
				if (cell[0] == column && cell[1] == row) {
					return true;
				}
			}
			return false;
		}

		private void removeAll(ArrayList<int[]> cells) {
			for (int[] cell : cells) {
				mBoard[cell[0]][cell[1]] = -1;
			}
		}

		/** The lowest row that holds a bubble, -1 for an empty board. */
		private int lowestRow() {
			// Returns a row index counted from the ceiling; add mDrops to get the drawn row.
			int lowest = -1;
			for (int c = 0; c < COLUMNS; c++) {
				for (int r = 0; r <= LOSE_ROW; r++) {
					if (mBoard[c][r] != -1) {
						lowest = Math.max(lowest, r);
					}
				}
			}
			return lowest;
		}

		private boolean hasColour(int colour) {
			// Scans every cell; empty cells hold -1, which no colour equals.
			for (byte[] column : mBoard) {
				for (byte b : column) {
					if (b == colour) {
						return true;
					}
				}
			}
			return false;
		}

		/** A colour that is still on the board. */
		private int pickColour() {
			ArrayList<Integer> colours = new ArrayList<Integer>();
			for (int colour = 0; colour < COLOURS; colour++) {
				if (hasColour(colour)) {
					colours.add(colour);
				}
			}
			// Uniform over the colours still present, so a board holding only colour 2 always
			// gives 2; an empty board allows any of the 8.
			return colours.isEmpty() ? mRandom.nextInt(COLOURS) : colours.get(mRandom.nextInt(colours.size()));
		}

		private void play(int sound) {
			if (Crazy_Level_Selector.getSoundOn()) {
				// Full volume on both sides, priority 0, no loop and normal rate; nothing plays
				// while sound is turned off.
				mSoundPool.play(mSounds[sound], 1, 1, 0, 0, 1);
			}
		}

		/** Draws with the bitmaps that the activity decodes in onCreate. */
		private void doDraw(Canvas canvas) {
			// Bitmap i draws colour i; the context must be the Crazy_Level_Selector holding them.
			Crazy_Level_Selector activity = (Crazy_Level_Selector) getContext();
			Bitmap[] bubbles = { activity.bubble_1, activity.bubble_2, activity.bubble_3, activity.bubble_4,
					activity.bubble_5, activity.bubble_6, activity.bubble_7, activity.bubble_8 };
			// Black fills the bars outside the field; after translate and scale, everything is
			// drawn in board units.
			canvas.drawColor(Color.BLACK);
			canvas.save();
			canvas.translate(mOffsetX, mOffsetY);
			canvas.scale(mScale, mScale);
			canvas.drawBitmap(activity.background2, null, new RectF(0, 0, FIELD_WIDTH, FIELD_HEIGHT), null);
			mPaint.setColor(Color.GRAY);
			// The lowered part of the ceiling, drawn in gray, mDrops * 28 units high.
			canvas.drawRect(0, 0, FIELD_WIDTH, mDrops * ROW_HEIGHT, mPaint);
			// Drawn at LOSE_ROW * 28, which is 336, where the losing row's bubbles begin.
			canvas.drawLine(0, LOSE_ROW * ROW_HEIGHT, FIELD_WIDTH, LOSE_ROW * ROW_HEIGHT, mPaint);
			for (int c = 0; c < COLUMNS; c++) {
				for (int r = 0; r <= LOSE_ROW; r++) {
					drawBubble(canvas, bubbles, mBoard[c][r], cellX(c, r), cellY(r));
				}
			}
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(2);
			// The aim guide, three bubble widths long.
			canvas.drawLine(LAUNCH_X, LAUNCH_Y, LAUNCH_X + mAimX * 3 * BUBBLE, LAUNCH_Y + mAimY * 3 * BUBBLE, mPaint);
			if (mFlying) {
				drawBubble(canvas, bubbles, mFlyColour, mFlyX, mFlyY);
			}
			drawBubble(canvas, bubbles, mCurrent, LAUNCH_X, LAUNCH_Y);
			// The next bubble sits two bubbles to the right of the launcher and half a bubble
			// below it.
			drawBubble(canvas, bubbles, mNext, LAUNCH_X + 2 * BUBBLE, LAUNCH_Y + BUBBLE / 2);
			mPaint.setTextSize(14);
			mPaint.setTextAlign(Paint.Align.LEFT);
			// Level numbers are shown starting from 1.
			canvas.drawText("Level " + (mLevelManager.getLevelIndex() + 1), 4, FIELD_HEIGHT - 6, mPaint);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText("Score: " + Score.getScore(getContext()), FIELD_WIDTH - 4, FIELD_HEIGHT - 6, mPaint);
			// The pause message comes first, then the end states; "Hurry!" shows from the hurry
			// frame until the bubble is launched.
			String message = mPaused ? "Paused - touch to go on"
					: mState == STATE_WON ? "Level cleared! Touch for the next one"
					: mState == STATE_LOST ? "Level lost! Touch to try again"
					: (mHeldFrames >= HURRY_FRAMES && !mFlying) ? "Hurry!" : null;
			if (message != null) {
				mPaint.setTextSize(18);
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(message, FIELD_WIDTH / 2, FIELD_HEIGHT / 2, mPaint);
			}
			canvas.restore();
		}

		private void drawBubble(Canvas canvas, Bitmap[] bubbles, int colour, float x, float y) {
			// Empty cells hold -1 and draw nothing.
			if (colour < 0) {
				return;
			}
			float radius = BUBBLE / 2;
			canvas.drawBitmap(bubbles[colour], null, new RectF(x - radius, y - radius, x + radius, y + radius), null);
			// In colourblind mode each bubble carries its number, 1 to 8; white is set back
			// afterwards, so text drawn later stays white.
			if (Crazy_Level_Selector.getMode() == Crazy_Level_Selector.GAME_COLORBLIND) {
				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(16);
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(String.valueOf(colour + 1), x, y + 6, mPaint);
				mPaint.setColor(Color.WHITE);
			}
		}
	}
}
