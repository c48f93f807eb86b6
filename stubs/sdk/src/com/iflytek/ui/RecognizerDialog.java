// Stand-in for the iFlytek speech SDK's RecognizerDialog: instead of listening to the microphone,
// it asks for the words to be typed into a text box.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** Typed words need no recognition engine. */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	/** Shows the input dialog. OK hands the typed text to the listener; Cancel just closes. */
	public void show() {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle("语音输入")
				.setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener == null)
							return;
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(input.getText().toString()));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
