// Stand-in for the host program: its IRetrofitService, whose TTHttpApi posts for real over HTTP
// through the host's NetworkClient. It knows no API but TTHttpApi and adds no common parameters.
package com.bytedance.ttgame.framework.module.network;

import com.bytedance.ttgame.sdk.module.core.internal.network.TTHttpApi;

import app.wrapper.baselib.ttnet.Header;
import app.wrapper.baselib.ttnet.TypedByteArray;
import app.wrapper.baselib.utility.NetworkClient;
import app.wrapper.baselib.utility.NetworkException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RetrofitService implements IRetrofitService {

    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit() {
            @Override
            public <T> T create(Class<T> service) {
                return service.cast(new HttpApi());
            }
        };
    }

    private static class HttpApi implements TTHttpApi {

        @Override
        public Call<String> doPost(String url, List<Header> headers, TypedByteArray body, boolean addCommonParams) {
            return doPost(url, headers, body);
        }

        @Override
        public Call<String> doPost(final String url, final List<Header> headers, final TypedByteArray body) {
            return new Call<String>() {
                @Override
                public Response<String> execute() throws NetworkException {
                    Map<String, String> map = new LinkedHashMap<>();
                    for (Header header : headers) {
                        map.put(header.getName(), header.getValue());
                    }
                    return new Response<>(NetworkClient.getDefault().post(url, map, body.mimeType(), body.getBytes()));
                }
            };
        }
    }
}
