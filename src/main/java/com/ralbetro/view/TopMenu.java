/*
 * Builds a fan-out menu from R.layout.top_menu. One toggle button animates a wrapper of small icon
 * buttons in and out, and each icon forwards its action to a TopOperationCallBack.
 * areButtonsShowing records whether the icons are out and decides which animation the toggle plays
 * next; any icon click collapses the menu again. is_speak tracks whether page speech is running so
 * the sound icon can flip between play and pause, and switchsoundstate lets outside code set that
 * state.
 */
package com.ralbetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralbetro.MyAnimations;
import com.ralbetro.R;
import com.ralbetro.Setting;
import com.ralbetro.util.PreferenceUtil;

public class TopMenu extends RelativeLayout implements View.OnClickListener {
	private RelativeLayout composerButtonsWrapper;
	private ImageView composerButtonsShowHideButtonIcon;
	private RelativeLayout composerButtonsShowHideButton;
	private ImageButton home, sound, speak, set;

	private boolean areButtonsShowing;
	LinearLayout iconroot;
	ImageView bottomicon;

	ImageView speakweb;
	public TopOperationCallBack callback;

	private int ID_BOTTOMICON = 100;
	private int ID_BOTTOMHOME = ID_BOTTOMICON + 1;
	private int ID_AUDIO = ID_BOTTOMICON + 2;
	private int ID_SPEAK = ID_BOTTOMICON + 3;
	private int ID_SETTING = ID_BOTTOMICON + 4;
	private boolean is_speak = false, flag = true;

	public void setOperationCallBack(TopOperationCallBack callback) {
		this.callback = callback;

	}

	public TopMenu(Context context) {
		super(context);
		init(context);
	}

	public TopMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		is_speak = false;
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.top_menu, null);
		// Fixed size in raw pixels, used when the inflated root is added at the end of init.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				540, 600);

		// Order matters here: MyAnimations offsets are set up before any animation, and views must
		// be found before listeners are attached. On first run the toggle is clicked at once so
		// the menu opens expanded; that click does not touch callback, so it can run before
		// setOperationCallBack.
		MyAnimations.initOffset(context);
		findViews(root);
		setListener();

		composerButtonsShowHideButton
				.startAnimation(MyAnimations.getRotateAnimation(0, 360, 200));
		if (PreferenceUtil.isFirst(context)) {
			composerButtonsShowHideButton.performClick();
		}
		addView(root, params);
	}

	private void findViews(RelativeLayout root) {

		composerButtonsWrapper = (RelativeLayout) root
				.findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = (RelativeLayout) root
				.findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = (ImageView) root
				.findViewById(R.id.composer_buttons_show_hide_button_icon);

		home = (ImageButton) root
				.findViewById(R.id.composer_button_home);
		set = (ImageButton) root
				.findViewById(R.id.composer_button_set);
		sound = (ImageButton) root
				.findViewById(R.id.composer_button_sound);
		speak = (ImageButton) root
				.findViewById(R.id.composer_button_speak);

	}

	/**
	 * Resets the toggle state to hidden so the next toggle click plays the expand branch.
	 */
	private void hideButtons() {
		areButtonsShowing = false;

		MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);

		composerButtonsShowHideButtonIcon.startAnimation(MyAnimations
				.getRotateAnimation(-225, 0, 300));
	}

	private void setListener() {
		composerButtonsShowHideButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!areButtonsShowing) {

					MyAnimations.startAnimationsIn(composerButtonsWrapper, 300);

					composerButtonsShowHideButtonIcon
							.startAnimation(MyAnimations.getRotateAnimation(0,
									-225, 300));

				} else {

					MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);

					composerButtonsShowHideButtonIcon
							.startAnimation(MyAnimations.getRotateAnimation(
									-225, 0, 300));

				}

				areButtonsShowing = !areButtonsShowing;
			}
		});

		// Buttons touch listeners
		for (int i = 0, len = composerButtonsWrapper.getChildCount(); i < len; i++) {
			// Every wrapper child must be an ImageView, which an ImageButton is, or this cast
			// throws.
			ImageView smallIcon = (ImageView) composerButtonsWrapper
					.getChildAt(i);
			smallIcon.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The raw screen coordinates of the press are stored in Setting.MouseX and
						// MouseY before the click. Returning false lets the click still be
						// delivered.
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();
					}
					return false;
				}
			});
			smallIcon.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Actions are chosen by comparing view ids, and callback must be set by now or
					// this throws NullPointerException.
					if (v.getId() == home.getId()) {
						callback.goHome();
					} else if (v.getId() == set.getId()) {
						callback.edittab();
					} else if (v.getId() == sound.getId()) {
						// While speaking, a click stops speech and shows sound_normal. Otherwise it
						// starts speech and shows sound_pause, as switchsoundstate does.
						if (is_speak) {
							is_speak = !is_speak;
							sound.setImageResource(R.drawable.sound_normal);
							callback.stopspeak();
						} else {
							is_speak = !is_speak;
							sound.setImageResource(R.drawable.sound_pause);
							callback.speakWeb();
						}

					} else if (v.getId() == speak.getId()) {
						callback.VoiceControl();
					}
					// After any icon click, all icons are set GONE and hideButtons collapses the
					// menu, so the next toggle click expands it again.
					for (int i = 0, len = composerButtonsWrapper.getChildCount(); i < len; i++) {
						ImageView button = (ImageView) composerButtonsWrapper
								.getChildAt(i);
						button.setVisibility(View.GONE);
					}
					hideButtons();
				}
			});

		}

	}

	/**
	 * Clicks are handled by the anonymous listeners from setListener; this method does nothing.
	 */
	@Override
	public void onClick(View v) {

	}

	public interface TopOperationCallBack {
		void VoiceControl();

		void speakWeb();

		void stopspeak();

		void goHome();

		void edittab();
	}

	/**
	 * true means speech has stopped: is_speak becomes false and the normal icon shows, so the next
	 * sound click starts speech. false sets the pause icon, so the next click stops speech. The
	 * parameter hides the field flag, which stays unchanged.
	 */
	public void switchsoundstate(boolean flag) {
		if (flag) {
			is_speak = false;
			sound.setImageResource(R.drawable.sound_normal);
		} else {
			is_speak = true;
			sound.setImageResource(R.drawable.sound_pause);
		}

	}

}
