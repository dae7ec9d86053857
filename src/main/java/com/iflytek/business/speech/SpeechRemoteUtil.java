/*
 * Binds to a remote speech service and forwards recognition and synthesis calls to it through the
 * ISpeechService binder interface. The constructor only starts an asynchronous bind.
 * onServiceConnected then sets mService and notifies the init listener. Calls made before that
 * callback find mService null, so they only log, and the boolean queries return false. Each
 * forwarding method catches RemoteException, and for the recognition calls and speak it also
 * requests the binding again. The owner must call destroy when its Context goes away so the
 * connection is unbound.
 */
package com.iflytek.business.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class SpeechRemoteUtil {
	
	//绑定服务的包名
	private static final String PACKAGE = "com.iflytek.cmcc";
	private static final String TAG = "SpeechRemoteUtil_v1.0.1163";
	/**
	 * Null until the binding connects, and null again after a disconnect or destroy; every public
	 * call checks it before use.
	 */
	ISpeechService mService;
	/**
	 * Cleared on disconnect, so a later reconnect through startSpeechService does not call
	 * onSpeechInit a second time.
	 */
	ISpeechInitListener mInitListener;

	
	/**
	 * Action the bind intent carries, formed by appending the service suffix to PACKAGE.
	 */
	private static final String SPEECH_SERVICE_ACTION = PACKAGE+".SpeechService";
	

	private Context mContext;
	
	public static final String ACTION_RESULT = "com.iflytek.cmcc.ACTION_RESULT";
	
	public static final String EXTRA_DATA = "com.iflytek.cmcc.EXTRA_DATA";
	/**
	 * @param listener 初始化异步接口类
	 */
	public SpeechRemoteUtil(Context context, ISpeechInitListener listener){
		mInitListener = listener;
		mContext = context;
		
		// The check comes after the assignments but before binding, so a null context throws
		// before any bind is attempted.
		if(null == mContext){
			throw new NullPointerException();
		}
		
		// The bind completes later on the main thread, so callers should wait for onSpeechInit
		// before issuing requests.
		startSpeechService();
	}
	
	private void startSpeechService(){	
		// The platform refuses a bind by action only, so the intent also names the package of the
		// service that answers the action: this app, which holds the stand-in speech service.
		Intent startServiceIntent = new Intent(SPEECH_SERVICE_ACTION).setPackage(mContext.getPackageName());
		// BIND_AUTO_CREATE starts the service if needed; the same mConnection object is reused for
		// every rebind.
		mContext.bindService(startServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	public interface ISpeechInitListener{
		public void onSpeechInit();
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mInitListener = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface returns the local object when the service lives in this process,
			// otherwise a proxy that parcels each call.
			mService = ISpeechService.Stub.asInterface(service);
			if(null != mInitListener){
				mInitListener.onSpeechInit();
			}
		}
	};
	
	
	
	/**
	 * 中止当前的识别过程
	 * @param listener 识别回调接口
	 * @see IRecognitionListener
	 */
	public void abortRecognize(IRecognitionListener listener){
		if(null != mService){
			try {
				mService.abortRecognize(listener);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
				// A RemoteException here is handled by requesting the binding again; the failed
				// call itself is not retried, and the caller gets no error.
				startSpeechService();
			}
		}else{
			Log.e(TAG, "abortRecognize null Service");
		}
		
	}
	
	/**
	 * 引用此类的Context销毁时，必须调用此方法释放service连接。
	 */
	public void destroy(){
		 // The null check lets destroy run twice without a second unbind, because mConnection is
		 // cleared below.
		 if(null != mConnection){
			 mContext.unbindService(mConnection);
		 }
		 
		 mService = null;
		 mInitListener = null;
		 mConnection = null;
	}
	
	/**
	 * 查询当前是否正在识别
	 * @param listener 识别回调接口
	 * @return boolean
	 * @see IRecognitionListener
	 */
	public boolean isRecognizing(IRecognitionListener listener){
		// Stays false both when the service is missing and when the remote call fails, so false
		// does not prove recognition is idle.
		boolean recognizing = false;
		if(null != mService){
			try {
				recognizing = mService.isRecognizing(listener);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
				startSpeechService();
			}
		}else{
			Log.e(TAG, "isRecognizing null Service");
		}
		return recognizing;
	}
	
	/**
	 * 查询当前合成是否正在播放
	 * @param listener 合成事件回调接口类
	 * @return boolean
	 * @see ITtsListener
	 */
	public boolean isSpeaking(ITtsListener listener){
		boolean speaking = false;
		if(null != mService){
			try {
				speaking = mService.isSpeaking(listener);
			} catch (RemoteException e) {
				// Unlike the recognition calls and speak, a failure here is only logged, and no
				// rebind is started.
				Log.e(TAG, "", e);
			}
		}else{
			Log.e(TAG, "isSpeaking null Service");
		}
		return speaking;
	}
	
	/**
	 * 启动语音合成
	 * @param text 合成的文字内容
	 * @param param0 传给服务的附加参数
	 * @param listener 合成事件回调接口类
	 * @see ITtsListener
	 */ 
	public void speak(String text, String[] param0, ITtsListener listener){
		if(null != mService){
			try {
				mService.speak(text, param0,listener);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
				startSpeechService();
			}
		}else{
			Log.e(TAG, "speak null Service");
		}
		
	}
	
	/**
	 * 启动语义识别
	 * @param intent 识别参数
	 * @param listener 识别回调接口
	 * @see IRecognitionListener
	 */
	public void startRecognize(Intent intent, IRecognitionListener listener){
		if(null != mService){
			try {
				mService.startRecognize(intent,listener);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
				startSpeechService();
			}
		}else{
			Log.e(TAG, "startRecognize null Service");
		}
		
	}
	
	/**
	 * Forwards to the service's stopRecognize, with the same null-service logging and rebind on
	 * RemoteException as startRecognize.
	 */
	public void stopRecognize(IRecognitionListener listener){
		if(null != mService){
			try {
				mService.stopRecognize(listener);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
				startSpeechService();
			}
		}else{
			Log.e(TAG, "stopRecognize null Service");
		}
		
	}
	
	/**
	 * 结束当前的语音合成
	 * @param listener 合成事件回调接口类
	 * @see ITtsListener
	 */
	public void stopSpeak(ITtsListener listener){
		if(null != mService){
			try {
				mService.stopSpeak(listener);
			} catch (RemoteException e) {
				// As in isSpeaking, a RemoteException is only logged, with no rebind.
				Log.e(TAG, "", e);
			}
		}else{
			Log.e(TAG, "stopSpeak null Service");
		}
	}

}
