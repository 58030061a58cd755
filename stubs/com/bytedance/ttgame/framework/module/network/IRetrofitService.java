// Stand-in for the host program: its Retrofit service, which builds HTTP APIs for a base URL.
package com.bytedance.ttgame.framework.module.network;

public interface IRetrofitService {

    Retrofit createNewRetrofit(String baseUrl);

    interface Retrofit {
        <T> T create(Class<T> service);
    }
}
