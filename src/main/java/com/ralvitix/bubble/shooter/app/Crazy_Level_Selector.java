/*
 * Runs the bubble game screen and lays a paged level picker over it. onCreate applies an optional
 * tablet theme and reads the season from the intent. It then builds the GameView, either from a
 * "levels" byte array in the intent or from the crazy_main layout, takes that view's thread,
 * restores saved state, loads ads and decodes the shared bitmaps. The options menu changes static
 * settings or the game thread. "Level select" posts to mStartHandler, which shows the overlay;
 * setoffset then fills 16 tiles per page, using the stored "maxlevel" preference to decide which
 * tiles are playable. Tapping a playable tile stores mConfirmLevel and opens dialog 100, whose Yes
 * hides the overlay and starts that level on the game thread. onPause pauses the thread, saves the
 * current level index and raises "maxlevel".
 */
package com.ralvitix.bubble.shooter.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class Crazy_Level_Selector extends Activity {

	//sound index
	public static final int SOUND_WON = 0;
	public static final int SOUND_LOST = 1;
	public static final int SOUND_LAUNCH = 2;
	public static final int SOUND_DESTROY = 3;
	public static final int SOUND_REBOUND = 4;
	
	public static final int SOUND_STICK = 5;
	
	public static final int SOUND_HURRY = 6;
	
	public static final int SOUND_NEWROOT = 7;
	
	public static final int SOUND_NOH = 8;
	
	/**
	 * Count of the sound index constants above, so valid sound indices run from 0 to NUM_SOUNDS -
	 * 1 (0 to 8).
	 */
	public static final int NUM_SOUNDS = 9;
	
    /**
     * A handle to the thread that's actually running the animation.
     */
    private GameView.GameThread mGameThread;

	/**
	 * Number of entries in LevelManager.seaseons1, used as the upper bound of the level grid. For
	 * example, with 40 entries there are pages 0 to 2: on page 2 the slots for indices 32 to 39
	 * hold levels, slots 40 to 47 are drawn empty, and the right arrow is disabled because 32 + 16
	 * >= 40.
	 */
	public static final int level = LevelManager.seaseons1.length;

	
    /**
     * A handle to the View in which the game is running.
     */
    private GameView mGameView;
	/**
	 * Exists only in the crazy_main layout; on the custom-levels path it is never looked up and
	 * stays null, and FeatureViewHandler's hide branch dereferences it.
	 */
	private RelativeLayout mFeatureView;
	
    /** Standard game mode */
    public static final int GAME_NORMAL = 0;
    /** Colorblind game mode */
    public static final int GAME_COLORBLIND = 1;
    
    /**
     * Values of Message.what for mHandler: SHOW only logs, and any other value, HIDE included,
     * hides the feature view.
     */
    public static final int SHOW = 1;
    public static final int HIDE = 2;
    
    /**
     * Preference file holding "levelCustom", "level", "level-acarde" and "maxlevel"; the same file
     * name must be used wherever these keys are read or written.
     */
    public static final String PREFS_NAME = "frozenbubble";

    /**
     * Per-instance window mode. It starts as true, is applied by setFullscreen in onCreate, and is
     * flipped by the two fullscreen menu items.
     */
    private boolean fullscreen = true;

    
    /**
     * Menu item ids, also looked up in onPrepareOptionsMenu. Each ON/OFF pair is shown one item at
     * a time, so the ids within a pair must stay distinct.
     */
    public static final int MENU_COLORBLIND_MODE_ON = 1;
    public static final int MENU_COLORBLIND_MODE_OFF = 2;
    public static final int MENU_FULLSCREEN_ON = 3;
    public static final int MENU_FULLSCREEN_OFF = 4;
    
    public static final int MENU_SOUND_ON = 5;
    public static final int MENU_SOUND_OFF = 6;
    
    public static final int MENU_DONT_RUSH_ME = 7;
    public static final int MENU_RUSH_ME = 8;
    
    public static final int MENU_NEW_GAME = 9;
    
    public static final int MENU_ABOUT = 10;
    
    public static final int MENU_EDITOR = 11;
    
    public static final int MENU_LEVEL_SELECT = 12;
    
    public static final int MENU_LEVEL_SKIP = 13;
    
    public static final int MENU_PRIVACYPOLICY = 14;
	
    public static final int START_ACTIVITY_REQUEST_FOR_LEVEL_SELECTER = 10001;

    /**
     * Process-wide game settings shared by every instance. They are read and written only through
     * the synchronized static accessors below, so each call sees the value stored by the latest
     * setter on any thread.
     */
    private static int gameMode = GAME_NORMAL;
    private static boolean soundOn = true;
    private static boolean dontRushMe = false;
    public static boolean webView_show = false;
    
    public static WebView mWebView;

	public static Activity get_instance(){
		return new Crazy_Level_Selector();
	}
	
    /**
     * True once this activity runs custom levels taken from a "levels" extra. onPause uses it to
     * choose the "levelCustom" key, and onNewIntent uses it to refuse a second switch.
     */
    private boolean activityCustomStarted = false;
    
    public View webview_view = null;
    
    /**
     * Stays at 3 until get_sdk succeeds, so if reading the platform version fails every
     * "sdk_version >= 11" branch is skipped.
     */
    private int sdk_version = 3;
    
    /**
     * Incremented and logged by showFeatureView each time it is called.
     */
    public int show_ad = 0;
    
    private void get_sdk(){
    	try{
    		// Reads Build.VERSION.SDK_INT by reflection; because the field is static, the
    		// Build.VERSION instance passed to get is ignored. Any failure leaves the default in
    		// place.
    		sdk_version = (Integer)Build.VERSION.class.getField("SDK_INT").get(new Build.VERSION());
    	}catch(Exception e){
    		
    	}
    }
    
    /** <p>Opens the level selector whenever a message arrives.</p> */
	Handler mStartHandler = new StartHandler();
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so both
	 * handlers run their messages on that thread.
	 */
	Handler mHandler = new FeatureViewHandler();
	


	/**
	 * Keeps the access to smallestScreenWidthDp inside a separate class, so the field is touched
	 * only when isTabletDevice calls it on SDK 13 or higher.
	 */
	class ScreenSizeReader {

	    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	    public int getSmallestWidthDp(Activity activity) {
	        return activity.getResources().getConfiguration().smallestScreenWidthDp; // api 13
	    }
	}
	
    @Override 
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) { 	
    	super.onCreateOptionsMenu(menu);
    	// The new-game and level-select items are kept in locals so they can be promoted to the
    	// action bar further down.
    	MenuItem newGameItem = menu.add(0, MENU_NEW_GAME, 0, R.string.fun_guru_menu_new_game);
    	MenuItem levelSelectItem = menu.add(0, MENU_LEVEL_SELECT, 0, R.string.fun_guru_menu_level_select);
    	// The title embeds the current skip count; onPrepareOptionsMenu rewrites it each time the
    	// menu opens, because the count changes during play.
    	menu.add(0, MENU_LEVEL_SKIP, 0, "Skip Chance (" +  Score.getSkipNumber(getBaseContext()) + ")");
    	menu.add(0, MENU_COLORBLIND_MODE_ON, 0, R.string.fun_guru_menu_colorblind_mode_on);
    	menu.add(0, MENU_COLORBLIND_MODE_OFF, 0, R.string.fun_guru_menu_colorblind_mode_off);
    	menu.add(0, MENU_SOUND_ON, 0, R.string.fun_guru_menu_sound_on);
    	menu.add(0, MENU_SOUND_OFF, 0, R.string.fun_guru_menu_sound_off);
    	menu.add(0, MENU_FULLSCREEN_ON, 0, R.string.fun_guru_menu_fullscreen_on);
    	menu.add(0, MENU_FULLSCREEN_OFF, 0, R.string.fun_guru_menu_fullscreen_off);
    	menu.add(0, MENU_DONT_RUSH_ME, 0, R.string.fun_guru_menu_dont_rush_me);
    	menu.add(0, MENU_RUSH_ME, 0, R.string.fun_guru_menu_rush_me);
    	
    	// setShowAsAction exists only from API 11 on, so the action-bar setup is guarded by the
    	// version check, and any exception is printed and ignored.
    	if(sdk_version >= 11){
    		try{
	    		new NewGameMenuConfigurer().configure(newGameItem);
	    		new LevelSelectMenuConfigurer().configure(levelSelectItem);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	
    	return true; 
    } 
    
    class NewGameMenuConfigurer {
        public void configure(MenuItem item) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }
    
    class LevelSelectMenuConfigurer {
        public void configure(MenuItem item) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);		
		// Each toggle pair shows only the action that changes the current state. For example, with
		// sound on only "sound off" is visible, and in GAME_NORMAL only "colorblind on" is
		// visible.
		menu.findItem(MENU_LEVEL_SELECT).setVisible(true);
		menu.findItem(MENU_SOUND_ON).setVisible(!getSoundOn());
		menu.findItem(MENU_SOUND_OFF).setVisible(getSoundOn());
		menu.findItem(MENU_COLORBLIND_MODE_ON).setVisible(getMode() == GAME_NORMAL);
		menu.findItem(MENU_COLORBLIND_MODE_OFF).setVisible(getMode() != GAME_NORMAL);
		menu.findItem(MENU_FULLSCREEN_ON).setVisible(!fullscreen);
		menu.findItem(MENU_FULLSCREEN_OFF).setVisible(fullscreen);
		
		menu.findItem(MENU_DONT_RUSH_ME).setVisible(!getDontRushMe());
		menu.findItem(MENU_RUSH_ME).setVisible(getDontRushMe());
		
		menu.findItem(MENU_LEVEL_SKIP).setTitle("Skip Chance (" +  Score.getSkipNumber(getBaseContext()) + ")");
		
		return true; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggle items only change static settings or the fullscreen flag; the new-game,
		// level-select and skip items act on the game thread or on the dialogs.
		switch (item.getItemId()) {            
		case MENU_COLORBLIND_MODE_ON:
			setMode(GAME_COLORBLIND);
			return true; 
		case MENU_COLORBLIND_MODE_OFF:
			setMode(GAME_NORMAL);
			return true;
		case MENU_SOUND_ON:
			setSoundOn(true);
			return true;
		case MENU_SOUND_OFF:
			setSoundOn(false);
			return true;
		case MENU_DONT_RUSH_ME:
			setDontRushMe(true);
			return true;
		case MENU_RUSH_ME:
			setDontRushMe(false);
			return true;
		case MENU_FULLSCREEN_ON:
			fullscreen = true;
			setFullscreen();
			return true;
		case MENU_FULLSCREEN_OFF:
			fullscreen = false;
			setFullscreen();     
			return true; 
		case MENU_NEW_GAME:
			// Restarts the current game on the thread after the feature view is hidden.
			hideFeatureView();
			mGameThread.newGame();     
			return true; 
		case MENU_LEVEL_SELECT:
			// Sends an empty message that StartHandler turns into showLevelSelector on the next
			// pass of the main looper. The message contents are ignored.
			mStartHandler.sendEmptyMessage(0);
			return true;
		case MENU_LEVEL_SKIP:
			// Skipping needs at least one chance. Only when the current level index equals the
			// stored "maxlevel" is the confirm dialog shown. For example, with maxlevel 12,
			// playing level index 12 opens DIALOG_SKIP, while playing index 5 opens
			// DIALOG_SKIP_PASSED.
			if(Score.getSkipNumber(getBaseContext()) > 0){
				int index = mGameThread.getCurrentLevelIndex();
				if(index == getMaxLevel()){
					showDialog(DIALOG_SKIP);
				}else{
					showDialog(DIALOG_SKIP_PASSED);
				}
			}else{
				Toast.makeText(this, "Sorry no chance yet.\nPlease get more score to earn chance!", Toast.LENGTH_LONG).show();
			}
			return true;
		} 
		// Unknown ids return false so the framework can go on with its default handling.
		return false; 
	}
	
	/**
	 * Sets and clears the two window flags as an opposite pair, so only one of them is set at a
	 * time. It then asks the game view to lay out again, which means mGameView must already be
	 * assigned when this runs.
	 */
	private void setFullscreen() {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        mGameView.requestLayout();
    }

	/** <p>Sets the mode to game mode passed as argument</p>
	 * @param newMode The mode to establish for the game */
	public synchronized static void setMode(int newMode) {
		gameMode = newMode;
	}
	
	/** <p>Gets the current mode the game it's running</p>
	 * @return The current mode */
	public synchronized static int getMode() {
		return gameMode;
	}
	
	/** <p>Gets if the sound is on or not</p>
	 * @return True if sound is on, false otherwise */
	public synchronized static boolean getSoundOn() {
		return soundOn;
	}
	
	/** <p>Sets if the sound is on or not</p>
	 * @param so True to set the sound on, false otherwise */
	public synchronized static void setSoundOn(boolean so) {
		soundOn = so;
	}
	
	/** <p>Gets if rush-me mode is on or not</p>
	 * @return True if rush-me is on, false if off */
	public synchronized static boolean getDontRushMe() {
		return dontRushMe;
	}
	
	/** <p>Sets if rush-me mode is on or not</p>
	 * @param dont True to set rush-me on, false if off */
	public synchronized static void setDontRushMe(boolean dont) {
		dontRushMe = dont;
	}
	
    /**
     * Decides tablet status in stages, and later stages override earlier ones. A device with no
     * phone radio starts as large. Below SDK 11 the result is forced to false, and on 11 or 12 it
     * is forced to true. From SDK 13 on, a smallest width of at least 600dp also counts as large.
     * For example, on SDK 21 a handset with a radio and 360dp width gives false, while a
     * radio-less 360dp device gives true.
     */
    @SuppressLint("NewApi")
	private boolean isTabletDevice() {
        boolean device_large = false;
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        if ((telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            device_large = true;
        }
        if (sdk_version < 11) {
            device_large = false;
        }
        if (sdk_version >= 11 && sdk_version < 13) {
            device_large = true;
        }
        if (sdk_version >= 13) {
        	int smallestWidth = 0;
	        try {
	        	// If reading the width fails, smallestWidth stays 0, so the 600dp test cannot mark
	        	// the device large and the phone-type result stands.
	        	smallestWidth = new ScreenSizeReader().getSmallestWidthDp(this);
	        } catch (NoSuchFieldError e) {
	
	        } catch (Exception e) {
	
	        }
	        int MIN_TABLET_WIDTH_DP = 600;
	        if (smallestWidth >= MIN_TABLET_WIDTH_DP) {
	            device_large = true;
	        }
        }
        return device_large;
    }

    /** Called when Activity is first created
     *
     * If a previous instance was stashed in savedInstanceState, it is
     * restored. Also restores the state of the stored level set, if any.
     *
     * @param savedInstanceState data from the previous instance
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		try {
			get_sdk();
			// The theme is applied before super.onCreate so it takes effect before any view is
			// created. It is read from the "cons" preferences key "theme", with
			// Theme_DeviceDefault as the default, and is applied only on tablets running SDK 11 or
			// higher.
			if(sdk_version >= 11){
				if (isTabletDevice()){
					SharedPreferences settings = getSharedPreferences("cons", MODE_PRIVATE);
					int selectedTheme = settings.getInt("theme", android.R.style.Theme_DeviceDefault);
					this.setTheme(selectedTheme);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    	super.onCreate(savedInstanceState);
    	Bundle extras = getIntent().getExtras(); 
    	
        // Any style value other than SEASON2, including an extra that is missing, selects SEASON1
        // for the static GameStyle.mCurrentStyle.
        int style = GameStyle.SEASON1;
        if (extras != null) {
        	style = extras.getInt("style");
		}
        
        if(style == GameStyle.SEASON2) GameStyle.mCurrentStyle = GameStyle.SEASON2;
        else GameStyle.mCurrentStyle = GameStyle.SEASON1;
        
        // Makes the hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Check the custom levels intent; switch layouts if needed        
        Intent startingIntent = getIntent();
        
        // Custom-level path: the game view is built in code from the "levels" byte array instead
        // of from the layout.
        if (startingIntent != null && startingIntent.getExtras() != null && startingIntent.getExtras().containsKey("levels")) {
        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	int startingLevel = settings.getInt("levelCustom", 0);
        	// -2 marks a missing "startingLevel" extra; in that case the saved "levelCustom"
        	// value, or 0 if none is saved, is used. For example, an extra of 3 starts at index 3.
        	int startingLevelIntent = startingIntent.getIntExtra("startingLevel", -2);
        	if (startingLevelIntent != -2) { // int does not accept objects
        		startingLevel = startingLevelIntent;
        	}
        	activityCustomStarted = true;
            // This view is the whole content, so the ad banner and the feature view are not
            // present on this path.
            mGameView = new GameView(this, startingIntent.getExtras().getByteArray("levels"), startingLevel);
            setContentView(mGameView);          
        } else {
    		activityCustomStarted = false;
            setContentView(R.layout.crazy_main);

            // get handles to the GameView from XML and its thread
            mGameView = findViewById(R.id.game);
            
            mFeatureView = findViewById(R.id.featureview);
            mFeatureView.setVisibility(View.GONE);
        }
        // The thread comes from whichever view was just set up. Saved state is restored into it
        // only when the activity is being recreated.
        mGameThread = mGameView.getThread();
        
        if (savedInstanceState != null) {
            mGameThread.restoreState(savedInstanceState);
        }

        mGameView.requestFocus();
        // Must run after mGameView is assigned, because setFullscreen calls requestLayout on it.
        setFullscreen();
        AdmobLoad();
        
        // Each of the eight bubble bitmaps and the frame background is first recycled if an
        // earlier decode is still alive on this instance, then decoded again with dithering. The
        // fields are public so other classes can draw them.
        BitmapFactory.Options o = new BitmapFactory.Options();
		o.inDither = true;
        
		if(bubble_1 != null && !bubble_1.isRecycled()) {
    		bubble_1.recycle();
    		bubble_1 = null;
    	}
		bubble_1 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_1, o);
		
		if(bubble_2 != null && !bubble_2.isRecycled()) {
    		bubble_2.recycle();
    		bubble_2 = null;
    	}
		bubble_2 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_2, o);
		
		if(bubble_3 != null && !bubble_3.isRecycled()) {
    		bubble_3.recycle();
    		bubble_3 = null;
    	}
		bubble_3 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_3, o);
		
		if(bubble_4 != null && !bubble_4.isRecycled()) {
    		bubble_4.recycle();
    		bubble_4 = null;
    	}
		bubble_4 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_4, o);
		
		if(bubble_5 != null && !bubble_5.isRecycled()) {
    		bubble_5.recycle();
    		bubble_5 = null;
    	}
		bubble_5 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_5, o);
		
		if(bubble_6 != null && !bubble_6.isRecycled()) {
    		bubble_6.recycle();
    		bubble_6 = null;
    	}
		bubble_6 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_6, o);
		
		if(bubble_7 != null && !bubble_7.isRecycled()) {
    		bubble_7.recycle();
    		bubble_7 = null;
    	}
		bubble_7 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_7, o);
		
		if(bubble_8 != null && !bubble_8.isRecycled()) {
    		bubble_8.recycle();
    		bubble_8 = null;
    	}
		bubble_8 = BitmapFactory.decodeResource(getResources(), R.drawable.game_bubble_8, o);
		
		if(background2 != null && !background2.isRecycled()) {
    		background2.recycle();
    		background2 = null;
    	}
		background2 = BitmapFactory.decodeResource(getResources(), R.drawable.level_frame_back, o);
    }
	
	/**
	 * Full-screen ad shown on back press. Its listener finishes the activity when the ad is
	 * closed.
	 */
	InterstitialAd mInterstitialAd;
	
	/**
	 * The banner is found only in the standard layout; on the custom path findViewById returns
	 * null and the load is skipped. The interstitial is always created and starts loading at once,
	 * so it may already be loaded by the time back is pressed.
	 */
	private void AdmobLoad(){
	
		// Banner ad (only present in the standard layout)
		AdView mAdView = findViewById(R.id.google_ad_banner);
	    AdRequest adRequest = new AdRequest.Builder()
	     .build();
	    if (mAdView != null) {
	    	mAdView.loadAd(adRequest);
	    }
	    
		mInterstitialAd = new InterstitialAd(this);
		
		// set the ad unit ID
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
		
		AdListener adListener = new AdListener() {
		    @Override
		    public void onAdLoaded() {

		    }

		    @Override
		    public void onAdFailedToLoad(int error_code) {

		    }

		    @Override
		    public void onAdClosed() {
		    	// Closing the interstitial ends the activity, which completes the back press that
		    	// showed it.
		    	finish();
		    }
		};
		
		mInterstitialAd.setAdListener(adListener);
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	} 
	
	@Override 
    protected void onStart() {
        super.onStart(); 
    }
	@Override 
	 protected void onStop() {
		 super.onStop();
    }

    @Override 
    protected void onResume() { 
		super.onResume(); 
		
		// Refreshes the stored skip count each time the activity comes back to the foreground.
		Score.updateSkipNumber(getBaseContext());
	}
    
    /**
     * Invoked when the Activity loses user focus.
     *
     * Also, if the player is in the middle of a game, it switches to PAUSE mode.
     */
    @Override 
    protected void onPause() { 
		super.onPause(); 
        // Pauses the game thread before the current level is saved.
        mGameView.getThread().pause();
      
        // Remember the current level
    	Intent startingIntent = getIntent();
    	// The save key depends on the path: custom levels use "levelCustom", SEASON1 uses "level",
    	// and any other style uses "level-acarde". commit writes synchronously, so the value is
    	// stored before onPause returns.
    	if (startingIntent != null && activityCustomStarted) {
    		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
            editor.putInt("levelCustom", mGameThread.getCurrentLevelIndex());
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
            if(GameStyle.mCurrentStyle == GameStyle.SEASON1){
            	editor.putInt("level", mGameThread.getCurrentLevelIndex());
            }else{
            	editor.putInt("level-acarde", mGameThread.getCurrentLevelIndex());
            }
            editor.commit();
		}
        
        updateMaxLevel();
    }
    
    /**
     * Only ever raises the stored maximum, using the current level index whichever level set is
     * running. For example, with a stored 7, an index of 5 writes nothing and an index of 9 writes
     * 9.
     */
    public void updateMaxLevel(){
    	int maxLevel = mGameThread.getCurrentLevelIndex();
    	SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	if(maxLevel > sp.getInt("maxlevel", 0)){
    		editor.putInt("maxlevel", maxLevel);
    		editor.commit();
    	}
    }
    
    /**
     * Defaults to 0, so on first run only the first level tile is playable.
     */
    public int getMaxLevel(){
    	SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	return sp.getInt("maxlevel", 0);
    }
    
    @Override
    protected void onDestroy() {

    	super.onDestroy();
    	// Lets the view release its resources, then drops the references so this instance no
    	// longer holds the view or its thread.
    	if (mGameView != null) {
    		mGameView.cleanUp();
    	}
    	mGameView = null;
    	mGameThread = null;
    }
    
    /**
     * Invoked when the Activity is being shut down by the OS due to resource constraints
     */
    @Override 
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Counterpart of restoreState in onCreate; the game thread writes its own state into the
        // bundle.
        mGameThread.saveState(outState);
    }
    
    /**
     * Invoked when the Activity is called to handle an intent
     */
    @Override 
    protected void onNewIntent(Intent intent) {
    	
    	// This switches to custom levels only once. After the activity runs custom levels, later
    	// intents are ignored. An intent without extras with "levels" is ignored too, and the start
    	// level follows the same -2 rule as onCreate.
    	if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("levels") && !activityCustomStarted) {
    		activityCustomStarted = true;
        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	int startingLevel = settings.getInt("levelCustom", 0);
        	int startingLevelIntent = intent.getIntExtra("startingLevel", -2);
        	if (startingLevelIntent != -2) { // int does not accept objects
        		startingLevel = startingLevelIntent;
        	}
        	
        	// The new view replaces the whole content. Unlike onCreate, it starts a new game at
        	// once instead of restoring saved state.
        	mGameView = null;
        	mGameView = new GameView(this, intent.getExtras().getByteArray("levels"), startingLevel);
            setContentView(mGameView);
            
            mGameThread = mGameView.getThread();
            mGameThread.newGame();
            
            mGameView.requestFocus();
            setFullscreen();
    	}
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    /***************************
     * GAMEPLAY MEDIATION CODE *
     ***************************/
    /** <p>Counts how often the feature view was requested.</p> */
    public void showFeatureView() {
    	// Counts calls in show_ad and logs the running total.
    	show_ad ++;
    	Log.e("SHOW FS", "time: "+show_ad); 
	}

	public void hideFeatureView() {
	}

	@Override 
	public void onBackPressed() { 
		// If an ad is loaded it is shown, and finishing is left to the listener's onAdClosed.
		// Otherwise the normal back handling runs and the activity finishes.
		if (mInterstitialAd.isLoaded()) {
		  mInterstitialAd.show();
		}
		else{
			super.onBackPressed();
			finish();
		}
	}
	
	/**
	 * Ids for managed dialogs. Id 100, used for level confirmation, is handled by the same
	 * onCreateDialog switch.
	 */
	static final int DIALOG_SKIP_PASSED = 1;
	static final int DIALOG_SKIP = 2;
	
	/**
	 * Shared OK handler that just cancels the dialog.
	 */
	class DialogCancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
	
	/**
	 * When its ad is closed, loads the interstitial field again with the request given at
	 * construction.
	 */
	class InterstitialCloseListener extends AdListener {
		final AdRequest adRequest;

		InterstitialCloseListener(final AdRequest adRequest){
			this.adRequest = adRequest;
		}
		
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			interstitial.loadAd(adRequest);
		}
	}
	
	private InterstitialAd interstitial;
	
	/**
	 * Managed dialogs are built once per id and then reused, so text that changes between shows
	 * must be set again in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog;
		AlertDialog.Builder builder;
		switch(id) {
		case DIALOG_SKIP_PASSED:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("No need to use chance!\nFinish it like before or choose another level.");
			builder.setPositiveButton("OK", new DialogCancelListener());
			dialog = builder.create();
			break;
		case DIALOG_SKIP:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure to use one chance to skip this level?\nYou would earn less chances at more difficulty levels behind.\nMaybe it's precious then.");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Uses up one chance and moves to the next level. For example, a count of 3
					// becomes 2 before nextGame runs.
					int skipnumber = Score.getSkipNumber(getBaseContext());
					Score.setSkipNumber(getBaseContext(), skipnumber - 1);
					hideFeatureView();
			        mGameThread.nextGame(); 
				}
			});
			builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		case 100:
	    	builder = new AlertDialog.Builder(this);
	    	// mConfirmLevel is zero-based and is shown one-based, so index 0 reads "Level 1".
	    	builder.setMessage("You Selected Level " + (mConfirmLevel + 1));
	    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The overlay is hidden before the chosen level starts on the game thread.
					hideShowLevelSelector();
					hideFeatureView();
					mGameThread.startGame(mConfirmLevel);
				}
	    	});
	    	builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
	        dialog = builder.create();
			break;
		default:
			// Unknown ids go to the default implementation.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		// Dialog 100 is cached after its first show, so its message is rebuilt here from the level
		// currently stored in mConfirmLevel.
		case 100:
			((AlertDialog) dialog).setMessage("You Selected Level " + (mConfirmLevel + 1));
			break;
		}
	}
	
    class StartHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Ignores the message contents and always opens the level picker.
			showLevelSelector();
		}

	}
    
    class FeatureViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// SHOW only logs. Any other value hides mFeatureView, which is null on the
			// custom-levels path.
			if (msg.what == SHOW) {
				Log.w("MainActivity", "show");
			} else {
				mFeatureView.setVisibility(View.GONE);
			}
		}

	}
    
    /**
     * Page arrows and the 16 tiles. They are looked up again from the overlay each time
     * showLevelSelector runs.
     */
    Button mLeftButton = null;
    
    Button mRightButton = null;
    
    Crazy_Level_Selector_View l1 = null;
    Crazy_Level_Selector_View l2 = null;
    Crazy_Level_Selector_View l3 = null;
    Crazy_Level_Selector_View l4 = null;
    Crazy_Level_Selector_View l5 = null;
    Crazy_Level_Selector_View l6 = null;
    Crazy_Level_Selector_View l7 = null;
    Crazy_Level_Selector_View l8 = null;
    Crazy_Level_Selector_View l9 = null;
    Crazy_Level_Selector_View l10 = null;
    Crazy_Level_Selector_View l11 = null;
    Crazy_Level_Selector_View l12 = null;
    Crazy_Level_Selector_View l13 = null;
    Crazy_Level_Selector_View l14 = null;
    Crazy_Level_Selector_View l15 = null;
    Crazy_Level_Selector_View l16 = null;
    
    RelativeLayout mLevelSelector = null;
    
    TextView mLevelDes = null;
    
    /**
     * Set by showLevelSelector and cleared by hideShowLevelSelector.
     */
    boolean mShowLevelSelector = false;
    
    /**
     * Index of the first level on the current page, equal to offset * 16.
     */
    int mIndex = 0;
    
    /**
     * Level index chosen by the last tile tap; dialog 100 reads it for its message and its Yes
     * action.
     */
    int mConfirmLevel = 0;
    
    public Bitmap bubble_1 = null;
    public Bitmap bubble_2 = null;
    public Bitmap bubble_3 = null;
    public Bitmap bubble_4 = null;
    public Bitmap bubble_5 = null;
    public Bitmap bubble_6 = null;
    public Bitmap bubble_7 = null;
    public Bitmap bubble_8 = null;
    
    public Bitmap background2 = null;
    
    public void showLevelSelector() {

		// inflate the selector overlay once and add it on top of the game
		if(mLevelSelector == null){
			// The overlay is inflated and added on top of the content only once; later calls reuse
			// it and only change its visibility.
			mLevelSelector = (RelativeLayout) getLayoutInflater().inflate(R.layout.crazy_level_selector, null);
			addContentView(mLevelSelector, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		if(mLevelManager == null){
			// Built lazily with SEASON1 and 0, whatever GameStyle.mCurrentStyle is. It supplies
			// the data drawn on each playable tile.
			mLevelManager = new LevelManager(GameStyle.SEASON1, 0);
		}
    	
		l1 = mLevelSelector.findViewById(R.id.l1);
		l2 = mLevelSelector.findViewById(R.id.l2);
		l3 = mLevelSelector.findViewById(R.id.l3);
		l4 = mLevelSelector.findViewById(R.id.l4);
		l5 = mLevelSelector.findViewById(R.id.l5);
		l6 = mLevelSelector.findViewById(R.id.l6);
		l7 = mLevelSelector.findViewById(R.id.l7);
		l8 = mLevelSelector.findViewById(R.id.l8);
		l9 = mLevelSelector.findViewById(R.id.l9);
		l10 = mLevelSelector.findViewById(R.id.l10);
		l11 = mLevelSelector.findViewById(R.id.l11);
		l12 = mLevelSelector.findViewById(R.id.l12);
		l13 = mLevelSelector.findViewById(R.id.l13);
		l14 = mLevelSelector.findViewById(R.id.l14);
		l15 = mLevelSelector.findViewById(R.id.l15);
		l16 = mLevelSelector.findViewById(R.id.l16);
		
		mLeftButton = mLevelSelector.findViewById(R.id.left_button);
		mRightButton = mLevelSelector.findViewById(R.id.right_button);
		
		if(mLevelSelector != null)
			mLevelSelector.setVisibility(View.VISIBLE);
		
		// The picker always opens on page 0.
		setoffset(0);
		
		mShowLevelSelector = true;
	}

	public void hideShowLevelSelector() {
		mShowLevelSelector = false;
		if(mLevelSelector != null)
			mLevelSelector.setVisibility(View.GONE);
	}
    
    LevelManager mLevelManager;
    
	// Shows page "offset" of the level grid, 16 levels per page.
	// setLevel(index, -1) marks an empty slot, setLevel(index, -2) a locked level.
	public void setoffset(final int offset){
		// Page 1 starts at index 16, page 2 at 32, and so on.
		mIndex = offset * 16 + 0;
		
		// The arrow listeners capture this page's offset and rebuild the grid at offset - 1 or
		// offset + 1. A disabled arrow ignores taps, so an older listener left on it has no
		// effect.
		if(offset == 0){
			mLeftButton.setEnabled(false);
		}else{
			mLeftButton.setEnabled(true);
			mLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setoffset(offset-1);
				}
			});
		}
		
		// The right arrow is enabled only while levels exist past this page's 16 slots.
		if(mIndex + 16 >= level){
			mRightButton.setEnabled(false);
		}else{
			mRightButton.setEnabled(true);
			mRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setoffset(offset+1);
				}
			});
		}
		
		// The unlock limit is read fresh on each page change. A stored value of 254 is raised to
		// 255 and written back before the tiles are laid out.
		SharedPreferences sp = getBaseContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int maxlevel = sp.getInt("maxlevel", 0);
        if(maxlevel == 254){
        	maxlevel = 255;
        	
        	SharedPreferences.Editor editor = sp.edit();
            editor.putInt("maxlevel", 255);
        	editor.commit();
        }

        // Each tile's listener is cleared first so that a tile that is empty or locked on this
        // page keeps no handler from a previous page. A slot is empty (-1) when its index is at or
        // past "level", locked (-2) when its index is past maxlevel, and playable otherwise. For
        // example, with maxlevel 5, on page 0 tiles 0 to 5 are playable and tiles 6 to 15 are
        // locked.
        l1.setOnClickListener(null);
        
        if(mIndex+0 >= level){
        	l1.setLevel(mIndex+0, -1);
        }
        else if(mIndex+0 > maxlevel){
			l1.setLevel(mIndex+0, -2);
		}
		else{
			l1.setLevel(mIndex+0, mLevelManager.getLevel(mIndex+0));
			
			l1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mIndex is read at tap time. It changes only in setoffset, which also
					// rebuilds these listeners, so it always matches the page on screen.
					mConfirmLevel = mIndex+0;
					showDialog(100);
				}
			});
		}
        
        l2.setOnClickListener(null);
        
        if(mIndex+1 >= level){
        	l2.setLevel(mIndex+1, -1);
        }
        else if(mIndex+1 > maxlevel){
			l2.setLevel(mIndex+1, -2);
		}
		else{
			l2.setLevel(mIndex+1, mLevelManager.getLevel(mIndex+1));
			l2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+1;
					showDialog(100);
				}
			});
		}
        
        l3.setOnClickListener(null);
        
        if(mIndex+2 >= level){
        	l3.setLevel(mIndex+2, -1);
        }
        else if(mIndex+2 > maxlevel){
			l3.setLevel(mIndex+2, -2);
		}
		else{
			l3.setLevel(mIndex+2, mLevelManager.getLevel(mIndex+2));
			l3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+2;
					showDialog(100);
				}
			});
		}
        
        l4.setOnClickListener(null);
        
        if(mIndex+3 >= level){
        	l4.setLevel(mIndex+3, -1);
        }
        else if(mIndex+3 > maxlevel){
			l4.setLevel(mIndex+3, -2);
		}
		else{
			l4.setLevel(mIndex+3, mLevelManager.getLevel(mIndex+3));
			l4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+3;
					showDialog(100);
				}
			});
		}
        
        l5.setOnClickListener(null);
        
        if(mIndex+4 >= level){
        	l5.setLevel(mIndex+4, -1);
        }
        else if(mIndex+4 > maxlevel){
			l5.setLevel(mIndex+4, -2);
		}
		else{
			l5.setLevel(mIndex+4, mLevelManager.getLevel(mIndex+4));
			l5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+4;
					showDialog(100);
				}
			});
		}
		
		l6.setOnClickListener(null);
        
        if(mIndex+5 >= level){
        	l6.setLevel(mIndex+5, -1);
        }
        else if(mIndex+5 > maxlevel){
			l6.setLevel(mIndex+5, -2);
		}
		else{
			l6.setLevel(mIndex+5, mLevelManager.getLevel(mIndex+5));
			l6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+5;
					showDialog(100);
				}
			});
		}
		
		l7.setOnClickListener(null);
        
        if(mIndex+6 >= level){
        	l7.setLevel(mIndex+6, -1);
        }
        else if(mIndex+6 > maxlevel){
			l7.setLevel(mIndex+6, -2);
		}
		else{
			l7.setLevel(mIndex+6, mLevelManager.getLevel(mIndex+6));
			l7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+6;
					showDialog(100);
				}
			});
		}
		
		l8.setOnClickListener(null);
        
        if(mIndex+7 >= level){
        	l8.setLevel(mIndex+7, -1);
        }
        else if(mIndex+7 > maxlevel){
			l8.setLevel(mIndex+7, -2);
		}
		else{
			l8.setLevel(mIndex+7, mLevelManager.getLevel(mIndex+7));
			l8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+7;
					showDialog(100);
				}
			});
		}
		
		l9.setOnClickListener(null);
        
        if(mIndex+8 >= level){
        	l9.setLevel(mIndex+8, -1);
        }
        else if(mIndex+8 > maxlevel){
			l9.setLevel(mIndex+8, -2);
		}
		else{
			l9.setLevel(mIndex+8, mLevelManager.getLevel(mIndex+8));
			l9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+8;
					showDialog(100);
				}
			});
		}
		
		l10.setOnClickListener(null);
        
        if(mIndex+9 >= level){
        	l10.setLevel(mIndex+9, -1);
        }
        else if(mIndex+9 > maxlevel){
			l10.setLevel(mIndex+9, -2);
		}
		else{
			l10.setLevel(mIndex+9, mLevelManager.getLevel(mIndex+9));
			l10.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+9;
					showDialog(100);
				}
			});
		}
		
		l11.setOnClickListener(null);
        
        if(mIndex+10 >= level){
        	l11.setLevel(mIndex+10, -1);
        }
        else if(mIndex+10 > maxlevel){
			l11.setLevel(mIndex+10, -2);
		}
		else{
			l11.setLevel(mIndex+10, mLevelManager.getLevel(mIndex+10));
			l11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+10;
					showDialog(100);
				}
			});
		}
		
		l12.setOnClickListener(null);
        
        if(mIndex+11 >= level){
        	l12.setLevel(mIndex+11, -1);
        }
        else if(mIndex+11 > maxlevel){
			l12.setLevel(mIndex+11, -2);
		}
		else{
			l12.setLevel(mIndex+11, mLevelManager.getLevel(mIndex+11));
			l12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+11;
					showDialog(100);
				}
			});
		}
		
		l13.setOnClickListener(null);
        
        if(mIndex+12 >= level){
        	l13.setLevel(mIndex+12, -1);
        }
        else if(mIndex+12 > maxlevel){
			l13.setLevel(mIndex+12, -2);
		}
		else{
			l13.setLevel(mIndex+12, mLevelManager.getLevel(mIndex+12));
			l13.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+12;
					showDialog(100);
				}
			});
		}
		
		l14.setOnClickListener(null);
        
        if(mIndex+13 >= level){
        	l14.setLevel(mIndex+13, -1);
        }
        else if(mIndex+13 > maxlevel){
			l14.setLevel(mIndex+13, -2);
		}
		else{
			l14.setLevel(mIndex+13, mLevelManager.getLevel(mIndex+13));
			l14.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+13;
					showDialog(100);
				}
			});
		}
		
		l15.setOnClickListener(null);
        
        if(mIndex+14 >= level){
        	l15.setLevel(mIndex+14, -1);
        	
        }
        else if(mIndex+14 > maxlevel){
			l15.setLevel(mIndex+14, -2);
		}
		else{
			l15.setLevel(mIndex+14, mLevelManager.getLevel(mIndex+14));
			l15.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+14;
					showDialog(100);
				}
			});
		}
		
		l16.setOnClickListener(null);
        
        if(mIndex+15 >= level){
        	l16.setLevel(mIndex+15, -1);
        	
        }
        else if(mIndex+15 > maxlevel){
			l16.setLevel(mIndex+15, -2);
		}
		else{
			l16.setLevel(mIndex+15, mLevelManager.getLevel(mIndex+15));
			l16.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmLevel = mIndex+15;
					showDialog(100);
				}
			});
		}
		
		// Each tile is redrawn with its new level, lock or empty state.
		l1.invalidate();
		l2.invalidate();
		l3.invalidate();
		l4.invalidate();
		l5.invalidate();
		l6.invalidate();
		l7.invalidate();
		l8.invalidate();
		l9.invalidate();
		l10.invalidate();
		l11.invalidate();
		l12.invalidate();
		l13.invalidate();
		l14.invalidate();
		l15.invalidate();
		l16.invalidate();
		
		// Looked up on the activity. The label always spans the page's 16 slots, empty ones
		// included; for example, page 2 reads "Level: 33 - 48".
		mLevelDes = findViewById(R.id.level);
		mLevelDes.setText("Level: " + (mIndex + 1) + " - " + (mIndex + 16));
	}
}
