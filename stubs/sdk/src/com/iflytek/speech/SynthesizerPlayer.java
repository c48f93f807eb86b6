// Stand-in for the iFlytek speech SDK's SynthesizerPlayer: records the texts to speak instead of
// playing them, and reports begin and end on the main thread.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SynthesizerPlayer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> spokenTexts = new ArrayList<String>();
	private String voiceName;

	private SynthesizerPlayer() {
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	/** Nothing is played, so speed, volume and background sound change nothing. */
	public void setSpeed(int speed) {
	}

	public void setVolume(int volume) {
	}

	public void setBackgroundSound(String backgroundSound) {
	}

	/** "Speaks" text: records it, then posts onPlayBegin() and, in a later post, onEnd(null). */
	public void playText(String text, String params, final SynthesizerPlayerListener listener) {
		spokenTexts.add(text);
		if (listener == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPlayBegin();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEnd(null);
			}
		});
	}

	/** Drops any callback not yet delivered. */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public List<String> getSpokenTexts() {
		return spokenTexts;
	}

	public String getVoiceName() {
		return voiceName;
	}
}
