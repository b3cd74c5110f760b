package com.teltezo.treadmilltrails.api;

/**
 * Answer to one server call, delivered on the main thread.
 */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFailure(String error);
}
