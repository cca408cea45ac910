/*
 * Builds the full-screen call overlay: it looks up the caller's contact name and location, loads a
 * background for that contact, picks one of the call UI styles and routes that style's answer,
 * reject, hide and speaker actions to telephony and audio calls. A one-second timer refreshes the
 * call time and rebuilds the layout and background when the screen width changes. The owner must
 * call freeResource() when removing the view so that the timer, the flash control and the
 * background bitmap are released.
 */
package com.dalvetia.theone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.internal.telephony.ITelephony;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

class CallView extends FrameLayout{

	ViewCall viewCall;
	Context mContext;
	CallBgView bgView;
	boolean isIncome;
	
	float density;
	int screenWidth,screenHeight;

	String contactName = "未知号码";
	
	Bitmap bgBitmap;
	BitmapFactory.Options opts = new BitmapFactory.Options();
	FlashControl flashControl = new FlashControl();
	
	private Handler mHandle=new Handler();  
	
	/**
	 * Runs each second: a width change, such as rotation, rebuilds the slide layout and the
	 * background before the time text is updated, and the final call re-arms the timer.
	 */
	Runnable runable = new Runnable() {    
        @Override    
        public void run() {   
        	int w = getResources().getDisplayMetrics().widthPixels;
    		int h = getResources().getDisplayMetrics().heightPixels;
    		if (w != screenWidth) {
    			screenWidth = w;
    			screenHeight = h;
    			viewCall.initSlideLayout();
    			setBg();
    		}
        	viewCall.updateTimeView();
        	startTimeHandle();
        }    
    };  
    
	public CallView(Context context,String number,boolean isIncome) 
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.preview, this);

		mContext = context;
		this.isIncome = isIncome;
		opts.inTargetDensity = new TypedValue().density;
		
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels - (int)(density * 25);
		
		String location = "未知归属地";
		// The literal "******" skips both lookups and keeps the default name and location text.
		if (!number.equals("******")) {
			contactName = getContactName(number);
			String loc = LocationTool.createQuery(mContext).getLocation(number,true,true);
			if (loc.length()>0) {
				location = loc;
			}
		}
		
		// prefs and contactName must be set before setBg(), which reads headIndex from prefs and
		// builds its file path from the name.
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		yesHide = prefs.getBoolean("yesHide", false);
		int answerMode = prefs.getInt("answerMode", 0);
		int callStyle = prefs.getInt("callStyle", 0);
		
		setBg();
		
		// As with the animation choice, the last style entry picks one of the other styles at
		// random.
		if (callStyle == SetAppActivity.STYLE_NAMES.length - 1) {
			Random random = new Random();
			callStyle = random.nextInt(SetAppActivity.STYLE_NAMES.length - 1);
		}
		
		switch (callStyle) {
		case 0:	//iPhone风格
			viewCall = new ViewIphone(mContext,isIncome,answerMode);
			break;
		case 1:	//Android风格
			viewCall = new ViewAndroid(mContext,isIncome,answerMode);
			break;
		case 2:	//Win风格
			viewCall = new ViewWin(mContext,isIncome,answerMode);
			break;
		}
		
		addView(viewCall,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT));
		
		viewCall.updateInfoView(contactName, location);
		viewCall.replyListen = new CallReplyListener();
		viewCall.updateTimeView();
		startTimeHandle();
		
		// Flash control is started only for incoming calls; setTalkingBtnStyle() and
		// freeResource() release it.
		if (isIncome) {
			flashControl.initControl(mContext);
		}
	}
	
	boolean yesHide;
	SharedPreferences prefs;
	public void setTalkingBtnStyle(){
				
		// hided makes this run once. The first call releases the flash and then either stops the
		// service, which removes this view, or switches the buttons to the in-call look.
		if (!hided) {
			
			flashControl.releaseResource();
			
			hided = true;
			if (yesHide) {
				mContext.stopService(new Intent(mContext,CallService.class));
			} else {
				viewCall.setTalkingBtnStyle();
			}
		}
	}
	
	boolean hided;

	//扬声器状态
	int currVolume;
	
	void OpenSpeaker() {   
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);       
		// Saves the call volume before the speaker raises it to the maximum, so that
		// CloseSpeaker() can restore it.
		currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		if (!audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);               
			int maxVolume =audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);       
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL , maxVolume, AudioManager.STREAM_VOICE_CALL );    
		}   
	}
	  
	void CloseSpeaker() {   
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);  
		boolean speaker = audioManager.isSpeakerphoneOn();
		// Restores only when the speaker is on, which puts back the volume saved by the last
		// OpenSpeaker().
		if (speaker) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL , currVolume, AudioManager.STREAM_VOICE_CALL );
		}
	} 
	
	class CallReplyListener implements ICallReplyListener {

		@Override
		public void onYesReply() {
			yesCall();
		}

		@Override
		public void onNoReply() {
			endCall();
		}

		@Override
		public void onHideReply() {
			mContext.stopService(new Intent(mContext,CallService.class));
		}

		@Override
		public void onHfReply(boolean isHf) {
			if (isHf) {
				OpenSpeaker();
			} else {
				CloseSpeaker();
			}
		}
		
	}
	void yesCall() {
		
		// below 2.3 answer through ITelephony, otherwise simulate a headset button press
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		{
			// If the reflection fails, iTelephony stays null, and the resulting exception is
			// swallowed by the empty catch.
			getTelephony();
			try
			{
				iTelephony.answerRingingCall();
			}
			catch(Exception e){}
				
		}
		else
		{
			answerIncome();
		}
		
		// Switches the UI to the in-call state whether or not answering succeeded.
		setTalkingBtnStyle();

	}
	
	void endCall() {
		getTelephony();
		try
		{
			iTelephony.endCall();
		}
		// NoSuchMethodError: recent platforms' ITelephony has no endCall().
		catch(Exception | NoSuchMethodError e){}
			
		// The service is stopped even when ending the call failed, and stopping it removes the
		// overlay.
		mContext.stopService(new Intent(mContext,CallService.class));

	}
	
	void freeResource() {
		flashControl.releaseResource();
		stopTimeHandle();
		if (bgBitmap!=null) {
			bgBitmap.recycle();
			bgBitmap = null;
			// Clearing the background view also stops its animation loop, through
			// setBgBitmap(null).
			bgView.setBgBitmap(null);
		}
	}
	
	void setBg() {
		// The old bitmap is recycled before reloading because this runs again on every width
		// change.
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
				
		// Backgrounds are tried in order: a file named after the contact, then the DEFAULT_HEAD
		// file when headIndex is 4, then the bundled bg image for headIndex.
		String bgPath = TuyaImageManager.TUYA_PATH + contactName;
		File file = new File(bgPath);
		if (file.exists()) {
			bgBitmap = BitmapFactory.decodeFile(bgPath, opts);
		}
		
		if (bgBitmap == null) {
			int headIndex = prefs.getInt("headIndex", 0);
			if (headIndex == 4) {
				File defaultFile = new File(TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD");
				if (defaultFile.exists()) {
					bgBitmap = BitmapFactory.decodeFile(defaultFile.getPath(), opts);
				}
			}
			if (bgBitmap == null) {
				// headIndex 4 falls back to the first bundled image; for example, headIndex 2
				// loads bg3.jpg.
				if (headIndex == 4) headIndex = 0;
				bgBitmap = BitmapFactory.decodeStream(this.getClass()
						.getResourceAsStream("/res/drawable-xhdpi/bg" + (headIndex + 1) + ".jpg"), null, opts);
			}
		}
			
		bgBitmap = PreviewActivity.createMatchBitmap(bgBitmap, screenWidth, screenHeight);
		
		if (bgView == null) {
			bgView = (CallBgView)findViewById(R.id.call_bg_view);
		}
		// init() runs before the bitmap is set so that layers are rebuilt for the current screen
		// size; the animation preference then starts or stops the redraw loop.
		bgView.init();
		bgView.setBgBitmap(bgBitmap);
		
		boolean animOpen = prefs.getBoolean("animOpen", true);
		bgView.setAnimAble(animOpen);
	}
	
	private com.android.internal.telephony.ITelephony iTelephony;	
	public void getTelephony() { 
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);    
		Class<TelephonyManager> c = TelephonyManager.class;    
		Method getITelephonyMethod = null;    
		try {
			// getITelephony is a hidden TelephonyManager method reached through reflection; if it
			// cannot be found or invoked, iTelephony keeps its previous value.
			getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);    
			getITelephonyMethod.setAccessible(true);    

		} catch (SecurityException e) {	e.printStackTrace();	
		} catch (NoSuchMethodException e) {	e.printStackTrace();
		}    
		if (getITelephonyMethod == null) return;

		try {
			iTelephony = (ITelephony)getITelephonyMethod.invoke(telMgr, (Object[])null);
		} catch (IllegalArgumentException e) {	e.printStackTrace();
		} catch (IllegalAccessException e)

		{	e.printStackTrace();
		} catch (InvocationTargetException e) {	e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取呼入电话联系人
	 */
	public String getContactName(String number){
		String contactName = "";
		ContentResolver cr = mContext.getContentResolver();
		String[] columns = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
		Cursor pCur = cr.query( 
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				columns,  
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", 
				new String[] {number}, null);
		// An exact match on the stored number is tried first; otherwise PhoneLookup's filter URI,
		// which matches variants of the number, is queried.
		if(pCur.getCount()<=0)
		{
			pCur.close();
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					number);

			pCur = cr.query(uri, columns, null, null, null);
			if(pCur.getCount()>0)
			{
				pCur.moveToPosition(0);
				contactName = pCur.getString(0);

			}
		}
		else
		{
			pCur.moveToPosition(0);
			contactName = pCur.getString(0);

		}
		pCur.close();
		// With no match, the number itself is returned as the name.
		if (contactName.length() == 0) {
			contactName = number;
		}
		return contactName;
	}

	private void answerIncome() {
		
		AudioManager amanager=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		boolean hasWired = amanager.isWiredHeadsetOn();
		
		// With a wired headset plugged in, a HEADSETHOOK down/up pair is broadcast as a headset
		// button press.
		if (hasWired) {
			Intent meida_btn_down = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			meida_btn_down.putExtra(Intent.EXTRA_KEY_EVENT, keyDownEvent);
			mContext.sendOrderedBroadcast(meida_btn_down, null);

			Intent meida_btn_up = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			meida_btn_up.putExtra(Intent.EXTRA_KEY_EVENT, keyUpEvent);
			mContext.sendOrderedBroadcast(meida_btn_up, null);
		} else {
			try {
				// Without a headset, a plug-in is announced first, then the button press is sent
				// and a plug-out follows; if any step throws, a single button-up event is sent
				// instead.
				Intent plugInIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				plugInIntent.putExtra("state", 1);
				plugInIntent.putExtra("microphone", 0);
				plugInIntent.putExtra("name", "");
				mContext.sendOrderedBroadcast(plugInIntent, null);

				Intent meida_btn_down = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK);
				meida_btn_down.putExtra(Intent.EXTRA_KEY_EVENT, keyDownEvent);
				mContext.sendOrderedBroadcast(meida_btn_down, null);

				Intent meida_btn_up = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK);
				meida_btn_up.putExtra(Intent.EXTRA_KEY_EVENT, keyUpEvent);
				mContext.sendOrderedBroadcast(meida_btn_up, null);


				Intent plugOutIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				plugOutIntent.putExtra("state", 0);
				plugOutIntent.putExtra("microphone", 0);
				plugOutIntent.putExtra("name", "");
				mContext.sendOrderedBroadcast(plugOutIntent, null);
			} catch (Exception ee) {
				Intent meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK);
				meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent); 
				mContext.sendOrderedBroadcast(meidaButtonIntent, null); 

			}
		}
	}
	
	void startTimeHandle() {
         // This is a one-shot post, but the runnable re-posts itself, which gives a one-second
         // loop until stopTimeHandle().
         mHandle.postDelayed(runable, 1000);
	}
	
	void stopTimeHandle() {
		mHandle.removeCallbacks(runable);
	}
}
