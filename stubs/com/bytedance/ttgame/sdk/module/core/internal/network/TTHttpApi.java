// Stand-in for the host program: its Retrofit-style HTTP API.
package com.bytedance.ttgame.sdk.module.core.internal.network;

import app.wrapper.baselib.ttnet.Header;
import app.wrapper.baselib.ttnet.TypedByteArray;
import app.wrapper.baselib.utility.NetworkException;

import java.util.List;

public interface TTHttpApi {

    Call<String> doPost(String url, List<Header> headers, TypedByteArray body, boolean addCommonParams);

    Call<String> doPost(String url, List<Header> headers, TypedByteArray body);

    interface Call<T> {
        Response<T> execute() throws NetworkException;
    }

    final class Response<T> {
        private final T body;

        public Response(T body) {
            this.body = body;
        }

        public T body() {
            return body;
        }
    }
}
