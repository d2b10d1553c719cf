/*
 * Defines the callback the service uses to report one download back to the dialog: a progress
 * fraction and a completion message. It is built like the download interface, with a Stub that the
 * dialog implements and a Proxy that the service holds when the dialog runs in another process.
 * The service sends exactly 1 only when the download has finished, and the dialog handles every
 * onComplete call as a failure message.
 */
package com.velneria.baseapkupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载进度回调
 */
public interface IProgresssAidlInterface extends IInterface {
    /**
     * 下载进度回调: 0.000 ~ 1.000
     */
    public void onProgress(double progress) throws RemoteException;

    /**
     * 下载失败回调: error信息
     */
    public void onComplete(String error) throws RemoteException;

    public static abstract class Stub extends Binder implements IProgresssAidlInterface {
        /**
         * Must match the token the Proxy writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.velneria.baseapkupdate.IProgresssAidlInterface";
        /**
         * Uses the same numbers as the download interface; codes are scoped to each binder, so the
         * two interfaces do not clash.
         */
        static final int TRANSACTION_onProgress = Binder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onComplete = Binder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the dialog's own Stub when service and dialog share a process, and otherwise a
         * Proxy that sends transactions.
         */
        public static IProgresssAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null) {
                return new Proxy(obj);
            }
            if (((iin instanceof IProgresssAidlInterface))) {
                return (IProgresssAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // Read with readDouble to match the Proxy's writeDouble; the value runs from 0
                    // to 1.
                    double progress = data.readDouble();
                    this.onProgress(progress);
                    reply.writeNoException();
                    //No Return
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    String error = data.readString();
                    this.onComplete(error);
                    reply.writeNoException();
                    return true;
            }
            // Codes the switch does not handle, including unknown ones, fall through to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IProgresssAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onProgress(double progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeDouble(progress);
                    // Flag 0 makes the service wait for the dialog's handler to return before it
                    // moves on to the next callback.
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 下载失败回调: error信息
             */
            public void onComplete(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and readString on the other side returns it as
                    // null.
                    _data.writeString(error);
                    mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
