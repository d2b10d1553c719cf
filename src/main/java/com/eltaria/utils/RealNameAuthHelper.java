/*
 * Links a confirm dialog to the verification screen's result through static fields. The positive
 * button stores the target, dialog, user and listener, then starts the screen for REQUEST_CODE.
 * The forwarded onActivityResult takes those values, clears them and calls the listener. One
 * request can be pending at a time, so a second positive click replaces the stored values. The
 * alias methods forward unchanged.
 */
package com.eltaria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bean.UserBo;
import com.eltaria.activity.RealNameAuthenticationCommitInfoAcitivity;

/**
 * 实名认证提示框。"去认证"打开实名认证页（结果回到 target），认证成功后回调 onConfirm，
 * 取消或未完成认证回调 onCancel。target 为 Activity 或 Fragment，其 onActivityResult 需转发到这里。
 */
public class RealNameAuthHelper {

    /**
     * Any result carrying this code from a target of the pending class is taken as the
     * verification result.
     */
    public static final int REQUEST_CODE = 17794;

    /**
     * These fields live until a matching result arrives or the next positive click replaces them.
     */
    private static Object pendingTarget;
    private static DialogInterface pendingDialog;
    private static UserBo pendingUser;
    private static OnButtonClickListener pendingListener;

    public static void show(final Object target, final UserBo user, final OnButtonClickListener listener) {
        // Anything that is not a Fragment is cast to Context, so another type throws
        // ClassCastException. A Fragment that is not attached gives a null context and no dialog.
        Context context = target instanceof Fragment ? ((Fragment) target).getContext() : (Context) target;
        if (context == null || user == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("实名认证")
                .setMessage("根据国家相关规定，发表评论需先完成实名认证，是否立即认证？")
                .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingTarget = target;
                        pendingDialog = dialog;
                        pendingUser = user;
                        pendingListener = listener;
                        // The fields are set before the screen starts, so the result can find
                        // them.
                        RealNameAuthenticationCommitInfoAcitivity.startForResult(target, REQUEST_CODE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Cancel calls the listener at once and stores nothing, so a request
                            // already pending is left as it is.
                            listener.onCancel(dialog, user);
                        }
                    }
                })
                .create();
        // identifyType 为 1 时必须认证，不可点外部关闭
        dialog.setCancelable(user.getIdentifyType() != 1);
        dialog.show();
    }

    public static void showDialog(Object target, UserBo user, OnButtonClickListener listener) {
        show(target, user, listener);
    }

    public static void showAuthDialog(Object target, UserBo user, OnButtonClickListener listener) {
        show(target, user, listener);
    }

    public static void onActivityResult(Object target, int requestCode, int resultCode, Intent data) {
        // Matching is by request code and target class, not the same instance, so a recreated
        // activity of that class still receives the result. With nothing pending the call is
        // ignored.
        if (requestCode != REQUEST_CODE || pendingTarget == null || target == null
                || target.getClass() != pendingTarget.getClass()) {
            return;
        }
        OnButtonClickListener listener = pendingListener;
        DialogInterface dialog = pendingDialog;
        UserBo user = pendingUser;
        // State is cleared before the listener runs, so the listener can start a new request
        // without it being wiped.
        pendingTarget = null;
        pendingDialog = null;
        pendingUser = null;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        // Only the success code confirms. Any other result, including a cancel, calls onCancel
        // with the original user.
        if (resultCode == RealNameAuthenticationCommitInfoAcitivity.RealNameSuccessCode) {
            Context context = target instanceof Fragment ? ((Fragment) target).getContext() : (Context) target;
            // getUser returns the in-memory user when set, so onConfirm sees new data only if it
            // was saved through UserManager. With no user available, the original is passed.
            UserBo updated = context == null ? null : UserManager.getUser(context);
            listener.onConfirm(dialog, updated != null ? updated : user);
        } else {
            listener.onCancel(dialog, user);
        }
    }

    public static void handleActivityResult(Object target, int requestCode, int resultCode, Intent data) {
        onActivityResult(target, requestCode, resultCode, data);
    }

    /**
     * onConfirm follows a successful verification; onCancel follows the cancel button or an
     * unsuccessful result.
     */
    public interface OnButtonClickListener {
        void onConfirm(DialogInterface dialog, UserBo userBo);

        void onCancel(DialogInterface dialog, UserBo userBo);
    }
}
