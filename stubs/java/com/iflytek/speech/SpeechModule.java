// Stand-in for the vendor speech SDK's com.iflytek.speech.SpeechModule, with the members MusicRecognizer
// uses: it binds the vendor's speech component (here the app's stand-in com.iflytek.speech.SpeechService)
// under the module's action and keeps the module's parameters.
package com.iflytek.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

public abstract class SpeechModule<I extends IInterface> implements ISpeechModule {
	/**
	 * The vendor's "speech component not installed" code.
	 */
	private static final int ERROR_NOT_INSTALLED = 21001;

	protected I mService;
	private final Context mContext;
	private final InitListener mInitListener;
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = asInterface(service);
			if (mInitListener != null) {
				mInitListener.onInit(SpeechModule.this, 0);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/**
	 * engine names the engine inside the vendor's component; the stand-in service has one per action.
	 */
	public SpeechModule(Context context, InitListener listener, String action, String engine) {
		mContext = context;
		mInitListener = listener;
		if (!context.bindService(new Intent(action).setPackage(context.getPackageName()), mConnection, Context.BIND_AUTO_CREATE)) {
			mConnection = null;
			if (listener != null) {
				listener.onInit(this, ERROR_NOT_INSTALLED);
			}
		}
	}

	/**
	 * The service's type is the module's type argument (IMusicRecognizer for MusicRecognizer); its Stub
	 * turns the binder into it.
	 */
	@SuppressWarnings("unchecked")
	private I asInterface(IBinder binder) {
		try {
			final Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			return (I) Class.forName(type.getName() + "$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getParameter(String key) {
		return mParams.get(key);
	}

	public int setParameter(String key, String value) {
		mParams.put(key, value);
		return 0;
	}

	/**
	 * The parameters, as extras of the intent handed to the service with each request.
	 */
	protected Intent getIntent() {
		final Intent intent = new Intent();
		for (Map.Entry<String, String> param : mParams.entrySet()) {
			intent.putExtra(param.getKey(), param.getValue());
		}
		return intent;
	}

	public boolean destory() {
		if (mConnection != null) {
			mContext.unbindService(mConnection);
			mConnection = null;
		}
		mService = null;
		return true;
	}
}
