/*
 * Home screen that shows the time, date and battery level above a grid of six tiles, each opening
 * another screen, with a settings panel revealed by sliding the main layout sideways. onCreate
 * sizes the tiles and the animated top image from the screen metrics and picks a random top-bar
 * colour that other screens reuse through setTopbarColor. onResume registers the battery receiver
 * and schedules a clock refresh aligned to the minute boundary, and onPause undoes both, so the
 * two must stay paired. The showSetView and layoutAniming flags are shared by the key handler and
 * the click listener to decide which way to slide and to ignore input mid-animation.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

public class MainActivity extends Activity {
	TextView timeView;
	TextView dateView;
	TextView powerView;
	
	/**
	 * Index into TOP_COLORS chosen in onCreate; it is static so that other activities calling
	 * setTopbarColor paint their top bar with the same colour.
	 */
	static int topColorIndex;
	/**
	 * Packed colour ints passed straight to setBackgroundColor; the array length bounds the random
	 * index picked in onCreate.
	 */
	static final int TOP_COLORS[] = {
		-13318972,
		-39271,
		-10246687,
		-808960,
		-8207585,
		-43725,
		-39424
	};
	
	float density;
	RelativeLayout mainLayout;
	TextView mainTouchLayout;

	int screenWidth;
	int screenHeight;
	FloatImage floatImage;
	
	/**
	 * True while the settings panel is open or opening, meaning the main layout is shifted right;
	 * callers set it before calling showWhatView, which reads it to pick the slide direction.
	 */
	boolean showSetView;
	
	static final int IN_COUNT = 4;
	
	SharedPreferences prefs;
	/**
	 * Set in each slide animation's onAnimationStart and cleared in onAnimationEnd; the key and
	 * click handlers check it so a second slide cannot start while one is running.
	 */
	boolean layoutAniming;
	private AdView adView;
	private LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		
		// The ad container is made invisible after the view is added and only becomes visible in
		// onAdShow, so nothing appears until an ad is actually displayed.
		adView = new AdView(this);
		adView.setListener(new AdViewListener() {
			@Override
			public void onVideoStart() {};
			@Override
			public void onVideoFinish() {};
			@Override
			public void onVideoError() {};
			@Override
			public void onAdSwitch() {};
			@Override
			public void onAdShow(JSONObject info) {
				layout.setVisibility(View.VISIBLE);
		}
			@Override
			public void onAdReady(AdView adView) {};
			@Override
			public void onAdFailed(String reason) {};
			@Override
			public void onAdClick(JSONObject arg0) {};
			@Override
			public void onVideoClickAd() {
			}
			@Override
			public void onVideoClickClose() {
			}
			@Override
			public void onVideoClickReplay() {
			}
			});
			// The listener above uses this field only when an ad shows, by which time this
			// assignment has run.
			this.layout = (LinearLayout) findViewById(R.id.ads);
			layout.addView(adView);
			layout.setVisibility(View.INVISIBLE);
		// kill the process when running under a different package name
		 if(!"com.dalvetia.theone".equals( getPackageName())) {  
			android.os.Process.killProcess(android.os.Process.myPid());  
	    }
		// Pixel metrics used for all sizing below; density converts dp values such as 40 and 200
		// into pixels.
		density=getResources().getDisplayMetrics().density;
		screenWidth=getResources().getDisplayMetrics().widthPixels;
		screenHeight=getResources().getDisplayMetrics().heightPixels;
		prefs=PreferenceManager.getDefaultSharedPreferences( this );
		
		mainLayout=(RelativeLayout)findViewById(R.id.main_layout);
		mainTouchLayout=(TextView)mainLayout.findViewById(R.id.main_touch_layout);
		ImageView setBtn=(ImageView)mainLayout.findViewById(R.id.set_btn);
		LinearLayout item1=(LinearLayout)mainLayout.findViewById(R.id.main_item1);
		LinearLayout item2=(LinearLayout)mainLayout.findViewById(R.id.main_item2);
		LinearLayout item3=(LinearLayout)mainLayout.findViewById(R.id.main_item3);
		LinearLayout item4=(LinearLayout)mainLayout.findViewById(R.id.main_item4);
		LinearLayout item5=(LinearLayout)mainLayout.findViewById(R.id.main_item5);
		LinearLayout item6=(LinearLayout)mainLayout.findViewById(R.id.main_item6);
		timeView=(TextView)mainLayout.findViewById(R.id.main_time);
		powerView=(TextView)mainLayout.findViewById(R.id.main_power);
		dateView=(TextView)mainLayout.findViewById(R.id.main_date);
		
		LinearLayout setItem1=(LinearLayout)findViewById(R.id.set_item1);
		LinearLayout setItem2=(LinearLayout)findViewById(R.id.set_item2);
		LinearLayout setItem3=(LinearLayout)findViewById(R.id.set_item3);
		LinearLayout setItem4=(LinearLayout)findViewById(R.id.set_item4);
		LinearLayout setItem5=(LinearLayout)findViewById(R.id.set_item5);
		LinearLayout setItem6=(LinearLayout)findViewById(R.id.set_item6);
		LinearLayout setImageBlur=(LinearLayout)findViewById(R.id.set_image_blur);
		
		// One shared listener dispatches every tap by view id; see gridViewOnClickListener.
		setImageBlur.setOnClickListener(clickListen);
		mainLayout.setOnClickListener(clickListen);
		setBtn.setOnClickListener(clickListen);
		item1.setOnClickListener(clickListen);
		item2.setOnClickListener(clickListen);
		item3.setOnClickListener(clickListen);
		item4.setOnClickListener(clickListen);
		item5.setOnClickListener(clickListen);
		item6.setOnClickListener(clickListen);
		mainTouchLayout.setOnClickListener(clickListen);
		setItem1.setOnClickListener(clickListen);
		setItem2.setOnClickListener(clickListen);
		setItem3.setOnClickListener(clickListen);
		setItem4.setOnClickListener(clickListen);
		setItem5.setOnClickListener(clickListen);
		setItem6.setOnClickListener(clickListen);
		
		// Puts the main layout in its closed-panel state, full screen width at left margin 0,
		// before any slide can run.
		initMainLayoutParams();
		
		// Tile side is (width - 40dp) / 3, giving three square tiles per row; for example 1080px
		// wide at density 3 gives (1080 - 120) / 3 = 320px.
		int len=(int)((screenWidth*1f-40*density)/3);
		LinearLayout.LayoutParams lps=new LinearLayout.LayoutParams(len,len);
		item1.setLayoutParams(lps);
		item2.setLayoutParams(lps);
		item3.setLayoutParams(lps);
		item4.setLayoutParams(lps);
		item5.setLayoutParams(lps);
		item6.setLayoutParams(lps);
		
		// The top image gets what remains after 73dp, two tile rows and 40dp; at 1920px tall,
		// density 3 and len 320 that is 1920 - (219 + 640 + 120) = 941px. It is floored at 100dp
		// so short screens still get an image.
		float floatHeight=screenHeight-(73*density+len*2+40*density);
		if( floatHeight<100*density )
			floatHeight=100*density;
		// The image and its float_view container below are given the same width and height.
		floatImage = (FloatImage)findViewById(R.id.main_top_image);
		floatImage.init(screenWidth, (int)floatHeight);
		
		RelativeLayout floatView=(RelativeLayout)findViewById(R.id.float_view);
		LinearLayout.LayoutParams lps1=new LinearLayout.LayoutParams(screenWidth, (int)floatHeight);
		floatView.setLayoutParams(lps1);
		
		// A new colour is picked on every onCreate, so recreating this activity can change the bar
		// colour for screens that apply it afterwards.
		Random r=new Random();
		topColorIndex=r.nextInt(TOP_COLORS.length);
		setTopbarColor(this);
	}
	/**
	 * The given activity's layout must contain a LinearLayout with id top_layout, or the lookup
	 * and cast here fail.
	 */
	static void setTopbarColor(Activity activity)
	{
		LinearLayout view=(LinearLayout)activity.findViewById(R.id.top_layout);
		view.setBackgroundColor(TOP_COLORS[topColorIndex]);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the pending minute callback is removed and the battery receiver
		// unregistered, so the next resume registers afresh without duplicates.
		MobclickAgent.onPause(this); 
		stopTimeHandle();
		unregisterReceiver(mBatInfoReceiver);
		floatImage.setAnimAble(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		// The battery broadcast is sticky, so registering delivers the current level at once and
		// the battery text is filled without waiting for a change.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Time and date are refreshed immediately because the scheduled update may be up to a
		// minute away.
		updateTimeView();
		updateDateView();
		startTimeHandle();
		// The top image stays paused while the settings panel is open.
		if( !showSetView )
			floatImage.setAnimAble(true);
	}
	/**
	 * Created with the activity on the main thread, so posted runnables update the views on the UI
	 * thread.
	 */
	private Handler mHandle = new Handler();
	
	Runnable runable=new Runnable() {
		@Override
		public void run() {
			updateTimeView();
			updateDateView();
			// After the first minute-aligned run, it re-posts itself every 60 seconds.
			mHandle.postDelayed(this, 60000);
		}
	};
	void startTimeHandle(){
		// The first run waits for the next whole minute: at 12:30:45 second is 45, so the delay is
		// (60 - 45) * 1000 = 15000 ms.
		int second = Calendar.getInstance().get( Calendar.SECOND );
		mHandle.postDelayed( runable , (60-second)*1000 );
	}
	void stopTimeHandle(){
		// Removes any pending run, whether the first aligned one or a repeat, so no update fires
		// while paused.
		mHandle.removeCallbacks(runable);
	}
	
	void updateTimeView()
	{
		Calendar calendar = Calendar.getInstance();  
        int hour = calendar.get(Calendar.HOUR_OF_DAY);  
        int minute = calendar.get(Calendar.MINUTE);  
        // Minutes are zero-padded but hours are not: 9:05 shows as "9:05", 14:30 as "14:30".
        String dateString=hour+":";
        if( minute<10  )
        	dateString+="0";
        dateString+=minute;
        timeView.setText(dateString);
	}
	/**
	 * Shows the current month, day and weekday.
	 */
	void updateDateView() 
	{
		Calendar calendar = Calendar.getInstance();  
        // Calendar.MONTH is zero-based, hence the + 1 when building the string.
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DATE);
        final String[] WEEK_ARRAY={"\u661f\u671f\u65e5","\u661f\u671f\u4e00","\u661f\u671f\u4e8c","\u661f\u671f\u4e09","\u661f\u671f\u56db","\u661f\u671f\u4e94","\u661f\u671f\u516d"};  
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so week - 1 maps it onto indices 0 to
        // 6 of the seven-entry array.
        int week=calendar.get(Calendar.DAY_OF_WEEK);
        
        String dateString=""+(month+1) + "\u6708" + day + "\u65e5 "+WEEK_ARRAY[week-1];

        dateView.setText(dateString);
	}
	/**
	 * Listens for battery level changes.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context arg0, Intent intent) {  
            // Only the battery-changed action is handled; any other action is ignored.
            String action = intent.getAction();  
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) 
            {  
                // If the extras are missing, level 0 over scale 100 yields 0%, and the non-zero
                // default scale keeps the division below from failing.
                int level = intent.getIntExtra("level", 0);  
                int scale = intent.getIntExtra("scale", 100);  
                // A missing plugged extra defaults to 0, which falls to the not-charging text.
                int plugType = intent.getIntExtra("plugged", 0);
                onBatteryInfoReceiver(level, scale, plugType);
            }  
        }  
    }; 
	
    
    void onBatteryInfoReceiver( int level, int scale, int plugType )
    {
    	// Integer percentage, truncated: level 57 on scale 200 gives 5700 / 200 = 28.
    	int power = level*100/scale;
        switch( plugType )
        {
        // Only AC and USB count as charging. Any other value uses the second text.
        case BatteryManager.BATTERY_PLUGGED_AC:
        case BatteryManager.BATTERY_PLUGGED_USB:
        	powerView.setText("\u5145\u7535: " + power + "%");
        	break;
        default:
        	powerView.setText( "\u7535\u91cf: "+power+"%");
        }
    }
	
	void saveSetData()
	{

	}
	void showToast(String tips)
	{
		Toast.makeText(getApplicationContext(), tips,
				Toast.LENGTH_SHORT).show();
	}
	
	void initMainLayoutParams()
	{
		// The overlay only shows while the panel is open.
		mainTouchLayout.setVisibility(View.GONE);
		// The width is fixed to the screen width in pixels so that a later 200dp left margin
		// pushes the layout partly off screen instead of shrinking it.
		FrameLayout.LayoutParams fp=new FrameLayout.LayoutParams(screenWidth,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		fp.gravity=Gravity.LEFT | Gravity.TOP;
		fp.leftMargin=0;
		mainLayout.setLayoutParams(fp);
	}
	/**
	 * Slides right to reveal the panel when showSetView is true and back left otherwise; callers
	 * set the flag first.
	 */
	void showWhatView()
	{
		if( showSetView ){
			rightMainLayoutAnim();
		}
		else{
			leftMainLayoutAnim();
		}
	}
	void leftMainLayoutAnim()
	{
		// Closing slide: the layout sits at a 200dp margin, so translating by -200dp ends at x =
		// 0, and onAnimationEnd then commits that as leftMargin 0.
		TranslateAnimation trans=new TranslateAnimation(0,-200*density,0,0);
		trans.setDuration(200);
		trans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The animation is cleared before the margin changes so the translation is not
				// applied on top of the new position.
				mainLayout.setAnimation(null);
				FrameLayout.LayoutParams fp=(FrameLayout.LayoutParams)mainLayout.getLayoutParams();
				fp.leftMargin=0;
				mainLayout.setLayoutParams(fp);
				// The top image restarts only once the panel is fully closed.
				floatImage.setAnimAble(true);
				layoutAniming=false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				mainTouchLayout.setVisibility(View.GONE);
				layoutAniming=true;
			}
		});

		mainLayout.startAnimation(trans);
	}
	void rightMainLayoutAnim()
	{
		// Opening slide: translates 200dp right from margin 0, then onAnimationEnd commits the
		// shift as a 200dp left margin so the layout and its tap targets stay there.
		TranslateAnimation trans=new TranslateAnimation(0,200*density,0,0);
		trans.setDuration(200);
		trans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mainLayout.setAnimation(null);
				FrameLayout.LayoutParams fp=(FrameLayout.LayoutParams)mainLayout.getLayoutParams();
				fp.leftMargin=(int)(200*density);
				mainLayout.setLayoutParams(fp);
				layoutAniming=false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The overlay covers the shifted layout, and tapping it closes the panel.
				mainTouchLayout.setVisibility(View.VISIBLE);
				layoutAniming=true;
			}
		});

		mainLayout.startAnimation(trans);
	}
	@Override
	protected void onDestroy() 
	{
		floatImage.freeBitmap();
		
		super.onDestroy();
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only key-down events are acted on; up events return true so they go no further.
		if( event.getAction() != KeyEvent.ACTION_DOWN )
			return true;
		// While a slide runs every key is swallowed, including back, so the panel state cannot
		// change mid-animation.
		if(layoutAniming)
			return true;
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open panel and only finishes the activity when the panel is
			// already closed.
			if( showSetView )
			{
				showSetView = false;
				showWhatView();
			}
			else
				finish();
			return false;
		case KeyEvent.KEYCODE_MENU:
			// Menu toggles the panel; the top image is paused before opening, and
			// leftMainLayoutAnim restarts it after closing.
			showSetView = !showSetView;
			if( showSetView )
				floatImage.setAnimAble(false);
			showWhatView();
			return false;
		}

		return false;
	}

	/**
	 * Single handler for all main-screen and panel taps, keyed by view id; entries that move the
	 * panel check layoutAniming and set showSetView before calling showWhatView, and the rest
	 * start another activity.
	 */
	class gridViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch( v.getId() )
			{
			case R.id.set_btn:
				if( !layoutAniming )
				{
					floatImage.setAnimAble(false);
					showSetView=true;
					showWhatView();
				}
				break;
			case R.id.main_item1:
			{
				Intent it=new Intent(getApplicationContext(), PreviewActivity.class);
				it.putExtra("loadDefault", true);
				startActivity(it);
			}
				break;
			case R.id.main_item2:
				startActivity(new Intent(getApplicationContext(), ContactActivity.class));
				break;
			case R.id.main_item3:
				startActivity(new Intent(getApplicationContext(), NumberActivity.class));
				break;
			case R.id.main_item4:
				startActivity(new Intent(getApplicationContext(), QueryActivity.class));
				break;
			case R.id.main_item5:
				startActivity(new Intent(getApplicationContext(), GameActivity.class));
				break;
			case R.id.main_item6:
				startActivity(new Intent(getApplicationContext(), LightActivity.class));
				break;
			case R.id.main_touch_layout:
				if( !layoutAniming )
				{
					showSetView=false;
					showWhatView();
				}
				break;
			case R.id.set_image_blur:
				startActivity(new Intent(getApplicationContext(), ImageMainActivity.class));
				break;
			// Closes the panel exactly as tapping the overlay does.
			case R.id.set_item1:
				if( !layoutAniming )
				{
					showSetView=false;
					showWhatView();
				}
				break;
			case R.id.set_item2:
				startActivity(new Intent(getApplicationContext(), SetAppActivity.class));
				break;
			case R.id.set_item3:
				startActivity(new Intent(getApplicationContext(), SetFlashActivity.class));
				break;
			case R.id.set_item4:
				startActivity(new Intent(getApplicationContext(), SetLightActivity.class));
				break;
			case R.id.set_item5:
				startActivity(new Intent(getApplicationContext(), SelfActivity.class));
				break;
			case R.id.set_item6:
				startActivity(new Intent(getApplicationContext(), NoteActivity.class));
				break;
			}
		}
	}
	/**
	 * Built during field initialisation, before onCreate attaches it to the views.
	 */
	gridViewOnClickListener clickListen=new gridViewOnClickListener();
}
