package com.example.mspshelf;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the shop page: the platform's own handling of alerts and progress.
 */
class ShopChromeClient extends WebChromeClient {

	ShopChromeClient(WebViewActivity activity) {
	}
}
