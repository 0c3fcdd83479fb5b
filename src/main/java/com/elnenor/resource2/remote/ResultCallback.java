/*
 * Receives request outcomes; CallbackAdapter calls onSuccess, onError, onExpired and onFailure,
 * never onStart or onFinish.
 */
package com.elnenor.resource2.remote;

import retrofit2.Call;

public interface ResultCallback<T> {

    void onStart();

    void onFailure(Call<T> call, Throwable throwable);

    void onSuccess(T data);

    void onError(int code, String msg);

    void onExpired();

    void onFinish();

}
