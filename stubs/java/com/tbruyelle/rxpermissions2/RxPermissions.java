// Stand-in for RxPermissions 0.10.x: answers from the platform's permission check
// (ContextCompat.checkSelfPermission) and shows no request dialog.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RxPermissions {
    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    private Context context() {
        return mActivity != null ? mActivity : mFragment.requireContext();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once if every permission is granted, else false. */
    public Observable<Boolean> request(final String... permissions) {
        // With no permissions this emits true and requestEach emits nothing; the library throws
        // IllegalArgumentException for an empty list.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Emits one Permission per requested permission. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.fromArray(permissions).map(new Function<String, Permission>() {
            @Override
            public Permission apply(String permission) {
                return new Permission(permission, isGranted(permission));
            }
        });
    }
}
