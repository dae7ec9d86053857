// Stand-in for the AIDL interface com.iflytek.business.speech.ITtsListener of the vendor's speech service:
// the client passes it to tell its own speech apart; no callback is used.
package com.iflytek.business.speech;

import android.os.IInterface;

public interface ITtsListener extends IInterface {
}
