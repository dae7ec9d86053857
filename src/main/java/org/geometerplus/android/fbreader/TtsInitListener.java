/*
 * Handles the speech synthesizer's init result. On code 0 it sets local voice parameters, marks
 * the synthesizer ready and starts reading from the first paragraph on screen, with scroll mode
 * forced to 0. Any other code asks SpeechUtility for the component URL, which leads to the
 * download dialog.
 */
package org.geometerplus.android.fbreader;

import android.util.Log;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechUtility;

import org.geometerplus.zlibrary.ui.androidfly.R;

class TtsInitListener implements InitListener {
	final TtsPopup tts;

	TtsInitListener(TtsPopup popup) {
		tts = popup;
	}

	@Override
	public void onInit(ISpeechModule module, int code) {
		Log.d("flybook-kdtts", (new StringBuilder())
				.append("SpeechSynthesizer.InitListener init() code = ")
				.append(code).toString());
		if (code == 0) {
			Log.d("flybook-kdtts", (new StringBuilder()).append("语义合成服务连接成功  code=").append(code).toString());
			// 下面是本地合成的参数设置方式
			tts.synthesizer.setParameter("engine_type", "local");
			tts.synthesizer.setParameter("speed", "50");
			tts.synthesizer.setParameter("pitch", "50");
			tts.synthesizer.setParameter("volume", "100");
			tts.synthesizer.setParameter("voice_name", "xiaoyan");
			// From here TtsPopup.speak sends text to speakNow instead of the Android engine.
			tts.synthesizerReady = true;
			  tts.setSpeaking(true);
			  tts.currentParagraph = tts.currentPosition().ParagraphIndex;
		      tts.paragraphCount = tts.getParagraphCount();
		      tts.setPlayingState(true);
		      // The scroll mode is saved first so it can be restored when reading stops.
		      tts.savedScrollMode = tts.bookLibrary.scrollModeOption.getValue();
		      tts.bookLibrary.scrollModeOption.setValue(0);
		      TtsPopup.flybook.setTtsMode(true);
		      tts.setSpeaking(true);
		      tts.speak(tts.speakNextParagraph());
		      		    
		  		org.geometerplus.fbreader.reader.ReaderApp.ttsStatus=1;
		  		TtsPopup.ttsState=1;
		  		// The settings button stays disabled while reading.
		  		tts.panelView.findViewById(R.id.button_set).setEnabled(false);
		} else {
			SpeechUtility.getUtility(TtsPopup.flybook).requestComponentUrl(
					module, new ComponentUrlListener(this));
		}
	}
}
