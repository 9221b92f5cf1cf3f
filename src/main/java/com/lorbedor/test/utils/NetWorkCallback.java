/*
 * uploadJson calls exactly one of these, on the main thread, per request.
 */
package com.lorbedor.test.utils;

public interface NetWorkCallback {
    void onSuccess(String response);

    void onError();
}
