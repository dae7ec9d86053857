/*
 * Exposes music recognition through the IMusicRecognizer binder that SpeechModule keeps in
 * mService, passing a component name and "qbh" to the base constructor. startListening,
 * stopListening and cancel return 0 on success or a numeric error code. isListening returns false
 * whenever it cannot ask the service. The parameter methods only delegate to the base class.
 */
package com.iflytek.speech;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.iflytek.speech.aidl.IMusicRecognizer;

public class MusicRecognizer extends SpeechModule<IMusicRecognizer> {
	
	/**
	 * 音频类型参数的键
	 */
	public final static String AUDIO_TYPE = "audio_type";
	/**
	 * 音乐识别KEY参数的键
	 */
	public final static String MUSIC_KEY = "music_key";
	public MusicRecognizer(Context context, InitListener initListener) {
		super(context, initListener, "com.iflytek.component.musicrecognizer",
				"qbh");
	}

	/**
	 * 获取相应的参数
	 */
	@Override
	public String getParameter(String key) {
		return super.getParameter(key);
	}

	@Override
	public boolean destory() {
		// Clearing mService before the base teardown makes any later call return 21003, or false
		// from isListening, instead of reaching the binder.
		mService = null;
		return super.destory();
	}
	/**
	 * 判断识别是否在进行中
	 * @return 正在识别时为true，服务未连接或远程调用失败时为false
	 */
	public boolean isListening(){
		boolean isIslistening=false;
		if(mService==null){
			return isIslistening;
		}
		try {
			// A RemoteException leaves the value false, so a failed query looks the same as "not
			// listening".
			isIslistening=mService.isListening();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isIslistening;
	}
	/**
	 * 取消当前的识别
	 * 函数返回值为0表示成功调用，其他值表示错误代码
	 * @see
	 * 21003 服务未连接
	 * 
	 * 20012 listener为NULL
	 * 
	 * 21004 远程调用失败
	 * @param listener 监听函数，不能为NULL
	 * @return int返回值，参照上面说明
	 */
	public int cancel(RecognizerListener listener) {
		// The checks run in order, so when both the service and the listener are null the result
		// is 21003, not 20012.
		int code = 0;
		if(mService==null){
			code=21003;
		}else if(listener==null){
			code=20012;
		}else{
			try{
				mService.cancel(listener);
			}catch(RemoteException e){
				e.printStackTrace();
				// 21004 means the call reached the connected service but the binder transaction
				// failed.
				code=21004;
			}
		}
		return code;
	}
	/**
	 * 设置相关参数
	 */
	@Override
	public int setParameter(String key, String value) {
		return super.setParameter(key, value);
	}

	/**
	 * 启动音乐识别，参数通过getIntent()传给服务
	 * @param listener 监听函数
	 * @return int返回值，参照cancel方法的说明
	 */
	public int startListening(RecognizerListener listener) {
		int code = 0;
		if(mService==null){
			code=21003;
		}else if(listener==null){
			code=20012;
		}else{
			try{
				// A fresh intent is obtained from the base class's getIntent() on each start and
				// sent along with the listener.
				Intent intent=getIntent();
				mService.startListening(intent,listener);
			}catch(RemoteException e){
				e.printStackTrace();
				code=21004;
			}
		}
		return code;
	}

	/**
	 * 停止当前的识别
	 * 函数返回值为0表示成功调用，其他值表示错误代码，参照cancel方法的说明
	 * @param listener 监听函数，不能为NULL
	 */
	public int stopListening(RecognizerListener listener) {
		int code = 0;
		if(mService==null){
			code=21003;
		}else if(listener==null){
			code=20012;
		}else{
			try {
				mService.stopListening(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
				code=21004;
			}
		}
		return code;
	}
}
