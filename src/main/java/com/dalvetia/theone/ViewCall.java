/*
 * Inflates the given layout into itself, looks up the shared ids, wires the buttons and the slider
 * to replyListen, and chooses the visible controls from isIncome, talking and answerMode. An
 * incoming screen starts in the ringing state. setTalkingBtnStyle moves it to the connected state
 * and starts the talk clock that updateTimeView reads. The owner must set replyListen before any
 * control is used, because the handlers call it without a null check.
 */
package com.dalvetia.theone;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One style of the call screen: the name, location and time lines over the call controls. The
 * styles differ only in their layouts, which hold the same ids.
 */
class ViewCall extends FrameLayout {
	ICallReplyListener replyListen;
	boolean isIncome;
	/**
	 * 0 answers with the slider, 1 with a button.
	 */
	int answerMode;
	/**
	 * Changes from false to true once, in setTalkingBtnStyle. Nothing here sets it back.
	 */
	boolean talking;
	boolean isHf;
	/**
	 * Taken from elapsedRealtime, so changes to the wall clock do not affect the talk time.
	 */
	long talkStart;

	TextView nameView, locationView, timeView, hfBtn;
	View slideLayout, slideBtn, answerBtn, declineBtn, hangupBtn, hideBtn;
	/**
	 * slideMax is the farthest the knob can move, and downX is the raw x of the touch-down.
	 */
	float slideMax, downX;

	ViewCall(Context context, boolean isIncome, int answerMode, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this);
		this.isIncome = isIncome;
		this.answerMode = answerMode;

		nameView = (TextView) findViewById(R.id.call_name);
		locationView = (TextView) findViewById(R.id.call_location);
		timeView = (TextView) findViewById(R.id.call_time);
		slideLayout = findViewById(R.id.call_slide_layout);
		slideBtn = findViewById(R.id.call_slide_btn);
		answerBtn = findViewById(R.id.call_answer_btn);
		declineBtn = findViewById(R.id.call_decline_btn);
		hangupBtn = findViewById(R.id.call_hangup_btn);
		hfBtn = (TextView) findViewById(R.id.call_hf_btn);
		hideBtn = findViewById(R.id.call_hide_btn);

		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.call_answer_btn:
					replyListen.onYesReply();
					break;
				case R.id.call_decline_btn:
				case R.id.call_hangup_btn:
					replyListen.onNoReply();
					break;
				case R.id.call_hide_btn:
					replyListen.onHideReply();
					break;
				case R.id.call_hf_btn:
					// The local state flips first, so the label and the value passed to onHfReply
					// always agree.
					isHf = !isHf;
					hfBtn.setText(isHf ? "免提：开" : "免提：关");
					replyListen.onHfReply(isHf);
					break;
				}
			}
		};
		answerBtn.setOnClickListener(click);
		declineBtn.setOnClickListener(click);
		hangupBtn.setOnClickListener(click);
		hideBtn.setOnClickListener(click);
		hfBtn.setOnClickListener(click);

		slideBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Uses raw x because the knob moves under the finger, which would shift
				// view-relative coordinates. The value is clamped to 0..slideMax; with slideMax
				// 500, a 620px drag gives 500. On ACTION_DOWN it is computed from the old downX,
				// and that value goes unused.
				float dx = Math.max(0, Math.min(slideMax, event.getRawX() - downX));
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					v.setTranslationX(dx);
					break;
				case MotionEvent.ACTION_UP:
					// Answers only when released at the far end; anywhere else it springs back.
					v.setTranslationX(0);
					// Because of the clamp, reaching the end means dx equals slideMax exactly.
					if (dx >= slideMax)
						replyListen.onYesReply();
					break;
				}
				return true;
			}
		});

		initSlideLayout();
		updateBtnView();
	}

	/**
	 * Sizes the slider to the current screen width, less 20dp each side.
	 */
	void initSlideLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = slideLayout.getLayoutParams();
		// For example, 1080px at density 3 gives 1080 - 120 = 960px.
		lp.width = dm.widthPixels - (int) (40 * dm.density);
		slideLayout.setLayoutParams(lp);
		// Uses the knob's declared layout width, because the view has not been measured yet, so
		// that width must be a fixed size.
		slideMax = lp.width - slideBtn.getLayoutParams().width;
		slideBtn.setTranslationX(0);
	}

	/**
	 * Ringing shows the answer controls of answerMode and decline; an outgoing or connected call
	 * shows hang-up and hands-free. Hide always shows.
	 */
	void updateBtnView() {
		// An outgoing call is never ringing, so it shows hang-up and hands-free from the start.
		boolean ringing = isIncome && !talking;
		slideLayout.setVisibility(ringing && answerMode == 0 ? VISIBLE : GONE);
		answerBtn.setVisibility(ringing && answerMode == 1 ? VISIBLE : GONE);
		declineBtn.setVisibility(ringing ? VISIBLE : GONE);
		hangupBtn.setVisibility(ringing ? GONE : VISIBLE);
		hfBtn.setVisibility(ringing ? GONE : VISIBLE);
	}

	void updateInfoView(String name, String location) {
		nameView.setText(name);
		locationView.setText(location);
	}

	/**
	 * The time of day until the call connects, then the talk time.
	 */
	void updateTimeView() {
		if (talking) {
			// 125 seconds shows as "02:05". Past 99 minutes the minutes field grows wider.
			long second = (SystemClock.elapsedRealtime() - talkStart) / 1000;
			timeView.setText(String.format("%02d:%02d", second / 60, second % 60));
		} else {
			Calendar calendar = Calendar.getInstance();
			// The hour is not padded, so the time reads like "9:05".
			timeView.setText(String.format("%d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE)));
		}
	}

	void setTalkingBtnStyle() {
		talking = true;
		// Talk time counts from the moment this method is called.
		talkStart = SystemClock.elapsedRealtime();
		updateBtnView();
		updateTimeView();
	}
}
