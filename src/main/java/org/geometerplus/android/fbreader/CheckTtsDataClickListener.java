/*
 * Handles the negative button of the component download dialog by falling back to the system's
 * text-to-speech data check. It marks the download as declined so that TtsPopup.speak stops
 * building new synthesizers. It then either reports that no TTS service is present or opens the
 * check activity.
 */
package org.geometerplus.android.fbreader;

import android.content.DialogInterface;
import android.content.Intent;

class CheckTtsDataClickListener implements DialogInterface.OnClickListener {
	final ComponentDownloadDialog parent;

	CheckTtsDataClickListener(ComponentDownloadDialog downloadDialog) {
		parent = downloadDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// Set before anything else, so later speak calls skip rebuilding the synthesizer even if
		// the check below fails.
		TtsPopup.ttsCheckDeclined = true;
		Intent intent = new Intent("android.speech.tts.engine.CHECK_TTS_DATA");
		if (intent != null) {

			// 检查系统中是否存在TTS服务
			if (intent.resolveActivity(TtsPopup.flybook.getPackageManager()) == null) {
				System.out.println("TTS 服务不存在");
				parent.listener.initListener.tts.started = false;
				parent.listener.initListener.tts
						.showMessage("TTS服务启动失败！请检查是否安装TTS");
			} else {
				try {

					// Request code 7 marks the result that comes back to the activity.
					TtsPopup.flybook.startActivityForResult(intent, 7);
				} catch (Exception e) {
					parent.listener.initListener.tts
							.showMessage("TTS服务启动失败！请检查是否安装TTS");
				}
			}
		}

	}

}
