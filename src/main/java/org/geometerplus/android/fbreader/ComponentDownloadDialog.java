/*
 * Runs on the UI thread and asks the user whether to download the missing speech component.
 * Download opens the given URL, and Cancel falls back to the system engine check.
 */
package org.geometerplus.android.fbreader;

import android.app.AlertDialog;

class ComponentDownloadDialog implements Runnable {
	final ComponentUrlListener listener;
	private final String downloadUrl;

	ComponentDownloadDialog(ComponentUrlListener urlListener,
			String url) {
		listener = urlListener;
		downloadUrl = url;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TtsPopup.flybook);
		builder.setMessage("您的手机没有安装讯飞语音组件，您要下载吗？");
		builder.setPositiveButton("下载", new DownloadClickListener(this,
				downloadUrl));
		builder.setNegativeButton("取消", new CheckTtsDataClickListener(this));
		builder.show();
	}
}
