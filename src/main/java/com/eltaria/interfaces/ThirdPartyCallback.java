/*
 * Generic callback contract that reports a typed success value, an error code with a message, and
 * completion.
 */
package com.eltaria.interfaces;

public interface ThirdPartyCallback<T> {
    void onComplete();
    void onSuccess(T t);
    void onError(int errorCode, String message);
}
