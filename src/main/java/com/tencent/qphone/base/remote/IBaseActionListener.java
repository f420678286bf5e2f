package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of a request: onActionResult carries the service's answer, onRecvFromMsg a reply made
 * on the caller's side (service not reachable).
 */
public interface IBaseActionListener extends IInterface {

	void onActionResult(FromServiceMsg msg) throws RemoteException;

	void onRecvFromMsg(FromServiceMsg msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IBaseActionListener {
		private static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseActionListener";
		static final int TRANSACTION_onActionResult = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onRecvFromMsg = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBaseActionListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBaseActionListener) {
				return (IBaseActionListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_onActionResult || code == TRANSACTION_onRecvFromMsg) {
				data.enforceInterface(DESCRIPTOR);
				FromServiceMsg msg = data.readInt() != 0 ? FromServiceMsg.CREATOR.createFromParcel(data) : null;
				if (code == TRANSACTION_onActionResult) {
					onActionResult(msg);
				} else {
					onRecvFromMsg(msg);
				}
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBaseActionListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onActionResult(FromServiceMsg msg) throws RemoteException {
				call(TRANSACTION_onActionResult, msg);
			}

			public void onRecvFromMsg(FromServiceMsg msg) throws RemoteException {
				call(TRANSACTION_onRecvFromMsg, msg);
			}

			private void call(int code, FromServiceMsg msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (msg != null) {
						data.writeInt(1);
						msg.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
