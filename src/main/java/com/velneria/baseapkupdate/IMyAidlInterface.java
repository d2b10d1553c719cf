/*
 * Defines the binder contract between the dialog and the download service: a request to download a
 * URL into a file path with a progress callback, and a query for a URL's formatted progress. Stub
 * is the service side; it unpacks incoming transactions and calls its own implementation. Proxy is
 * the client side; it packs arguments into parcels in the same order the Stub reads them.
 * asInterface chooses between the two, so a caller in the service's own process uses the Stub
 * object directly.
 */
package com.velneria.baseapkupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载远程调用接口
 */
public interface IMyAidlInterface extends IInterface {
    /**
     * 开始下载，保存在apkPath,回调通知进度
     */
    public void startDownload(String downloadUrl, String apkPath, IProgresssAidlInterface callback) throws RemoteException;


    /**
     * 查询下载进度
     */
    public String getDownloadProgress(String downloadUrl) throws RemoteException;

    /**
     * 存根Binder
     */
    public static abstract class Stub extends Binder implements IMyAidlInterface {
        /**
         * The Proxy writes this as its token and the Stub checks it, so both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.velneria.baseapkupdate.IMyAidlInterface";
        /**
         * Codes must match between Proxy and Stub, so each new method needs its own code.
         */
        static final int TRANSACTION_download = Binder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getProgress = Binder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMyAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process has no local interface, so a Proxy is wrapped around
            // it.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null) {
                return new Proxy(obj);
            }
            if (((iin instanceof IMyAidlInterface))) {
                return (IMyAidlInterface) iin;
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
                // INTERFACE_TRANSACTION asks which interface the binder implements, and the answer
                // is the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_download:
                    // enforceInterface throws if the caller's token differs from the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    String downloadUrl = data.readString();
                    String apkPath = data.readString();
                    // The callback arrives as a binder and is wrapped so the service can call back
                    // into the client.
                    IProgresssAidlInterface callback = IProgresssAidlInterface.Stub.asInterface(data.readStrongBinder());
                    this.startDownload(downloadUrl, apkPath, callback);
                    // writeNoException must come before any result, because the Proxy calls
                    // readException before reading results.
                    reply.writeNoException();
                    //No Return
                    return true;
                case TRANSACTION_getProgress:
                    data.enforceInterface(DESCRIPTOR);
                    String progressUrl = data.readString();
                    String returnProgress = this.getDownloadProgress(progressUrl);
                    reply.writeNoException();
                    reply.writeString(returnProgress);
                    return true;
                default:
                    // Unknown codes are passed on to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMyAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startDownload(String downloadUrl, String apkPath, IProgresssAidlInterface callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Write order must match the reads in onTransact: token, URL, path, then the
                    // callback binder or null.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(downloadUrl);
                    _data.writeString(apkPath);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // Flag 0 makes the call wait for the reply, so the caller blocks until the
                    // service's startDownload returns.
                    mRemote.transact(Stub.TRANSACTION_download, _data, _reply, 0);
                    // readException rethrows any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // The parcels come from a pool and are returned in finally, even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public String getDownloadProgress(String downloadUrl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(downloadUrl);
                    mRemote.transact(Stub.TRANSACTION_getProgress, _data, _reply, 0);
                    _reply.readException();
                    // The string is null when the service has no progress for the URL.
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}
