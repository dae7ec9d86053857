/*
 * Defines the binder protocol for music recognition. Stub receives calls in the service process,
 * and Proxy sends them from a client process. Each Proxy method writes the interface token and its
 * arguments into a Parcel, transacts with a fixed code, then reads back an exception marker and
 * any result. Stub.onTransact checks the token and reads the arguments in the same order before
 * calling the implementation. Both sides must agree on codes and field order, or arguments are
 * misread. asInterface returns the local object when caller and service share a process.
 */
package com.iflytek.speech.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iflytek.speech.RecognizerListener;

public interface IMusicRecognizer extends IInterface{
	public static abstract class Stub extends Binder implements IMusicRecognizer{
		/**
		 * Written first in every request and checked by enforceInterface, so a call carrying
		 * another interface's token is rejected.
		 */
		private final static String DESCRIPTOR = "com.iflytek.speech.aidl.IMusicRecognizer";
		/**
		 * TRANSACTION_startListening
		 */
		static final int TRANSACTION_startListening = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * TRANSACTION_stopListening
		 */
		static final int TRANSACTION_stopListening = IBinder.FIRST_CALL_TRANSACTION + 1;
		/**
		 * TRANSACTION_cancel
		 */
		static final int TRANSACTION_cancel			 = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION: startListening +0,
		 * stopListening +1, cancel +2, isListening +3. Peers must use the same numbering.
		 */
		static final int TRANSACTION_isListening     = IBinder.FIRST_CALL_TRANSACTION + 3;
		public Stub(){
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IMusicRecognizer asInterface(IBinder  obj){
			if(null==obj){
				return null;
			}
			
			// Non-null only when obj is a local Stub, so the call goes straight to it without any
			// parceling.
			IInterface  ii = obj.queryLocalInterface(DESCRIPTOR);
			if(null	!=ii&&(ii instanceof IMusicRecognizer)){
				return (IMusicRecognizer)ii;
			}
			
			return new Proxy(obj);
		}
		@Override
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code){
			// Answers the platform's descriptor query so a client can verify which interface the
			// binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startListening:
				data.enforceInterface(DESCRIPTOR);
				// A leading int flags whether an Intent follows: 0 means null, and any other value
				// means read the Intent. This matches the 1 or 0 that Proxy.startListening writes.
				Intent intent=data.readInt()!=0?Intent.CREATOR.createFromParcel(data):null;
				// The listener arrives as a raw binder and is wrapped again, so callbacks travel
				// back to the client's process.
				startListening(intent,RecognizerListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_stopListening:
				data.enforceInterface(DESCRIPTOR);
				stopListening(RecognizerListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_cancel:
				data.enforceInterface(DESCRIPTOR);
				cancel(RecognizerListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_isListening:
				data.enforceInterface(DESCRIPTOR);
				boolean result=isListening();
				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false; Proxy.isListening
				// treats any nonzero value as true.
				reply.writeInt(result==true?1:0);
				return true;
			}
			// Codes not listed above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		static class Proxy implements IMusicRecognizer{
			private IBinder mRemote;
			Proxy(IBinder  remote){
				mRemote=remote;
			}
			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			
			public void startListening(Intent intent,
					RecognizerListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (intent != null) {
						_data.writeInt(1);
						intent.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// A null listener is sent as a null binder, which the Stub side reads back as
					// null.
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					mRemote.transact(Stub.TRANSACTION_startListening, _data, _reply, 0);
					// readException rethrows an exception the Stub side reported, so it surfaces
					// to the caller of this method.
					_reply.readException();
				} finally {
					// Both pooled parcels are recycled in finally, so they return to the pool even
					// when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			
			public void stopListening(RecognizerListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					mRemote.transact(Stub.TRANSACTION_stopListening, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void cancel(RecognizerListener listener) throws RemoteException {
			Parcel _data = Parcel.obtain();
			Parcel _reply = Parcel.obtain();
			try {
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeStrongBinder(listener != null ? listener.asBinder()
						: null);
				mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
				_reply.readException();
			} finally {
				_reply.recycle();
				_data.recycle();
			}
		}

			@Override
			public boolean isListening() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isListening, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt()!=0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
	}
}
	public void startListening(Intent intent,
			RecognizerListener listener) throws RemoteException;
	
	public void stopListening(RecognizerListener listener) throws RemoteException;
	
	public void cancel(RecognizerListener listener) throws RemoteException;
	
	public boolean isListening() throws RemoteException;
}
