/*
 * Base for Retrofit clients. The constructor builds an OkHttp client from the subclass's header
 * and log interceptors, with 10-second connect, read and write timeouts, connection retry and at
 * most 20 concurrent requests per host. It then builds a Retrofit instance on getBaseUrl with Gson
 * conversion and RxJava3 call adapters, kept in retrofit for subclasses.
 */
package app.net;

import app.util.Logger;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit的基本创建客户端
 */
public abstract class BaseRetrofitClient {

    /**
     * 实际被使用的Retrofit.
     */
    protected Retrofit retrofit;

    // 必须 -----------------------------------------------------------------------------------------

    /**
     * @return 返回需要的url.
     */
    public abstract String getBaseUrl();

    /**
     * @return 返回拦截器
     */
    public abstract Interceptor createHeaderInterceptor();

    /**
     * @return 返回日志拦截器.
     */
    public abstract Interceptor createLogInterceptor();

    // 构造方法 -----------------------------------------------------------------------------------------

    public BaseRetrofitClient() {

        // The abstract methods run from this constructor before subclass field initializers, so
        // their implementations must not depend on subclass instance fields.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(createHeaderInterceptor())
                .addInterceptor(createLogInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // 限制同一主机最大并发请求数
        okHttpClient.dispatcher().setMaxRequestsPerHost(20);

        Logger.logTaggedMessage("BaseRetrofitClient", "getUrl():" + getBaseUrl());

        // Retrofit rejects a base URL whose path does not end in a slash, so getBaseUrl must
        // supply one.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

}
