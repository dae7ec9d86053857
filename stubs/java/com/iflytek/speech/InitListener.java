// Stand-in for the vendor speech SDK's com.iflytek.speech.InitListener (the SDK is not on Maven Central).
package com.iflytek.speech;

/**
 * Told when a speech module is ready: code 0 means connected, any other code is the vendor's error code
 * (21001: the speech component is not installed).
 */
public interface InitListener {
	void onInit(ISpeechModule module, int code);
}
