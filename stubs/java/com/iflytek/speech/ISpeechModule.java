// Stand-in for the vendor speech SDK's com.iflytek.speech.ISpeechModule: the callers only hand it back.
package com.iflytek.speech;

public interface ISpeechModule {
}
