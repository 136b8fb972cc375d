/*
 * Configures the Retrofit client for the CRM backend and exposes a single lazily created instance
 * through the companion object. Its overrides supply the base URL and two interceptors to
 * BaseRetrofitClient. HeaderInterceptor adds a bearer token to every request except the password
 * endpoint, along with the content-type, platform and version headers. Bodies are logged in full
 * with the Authorization value redacted.
 */
package com.garsavia.dtrcrm.network

import app.net.BaseRetrofitClient
import app.util.DeviceInfo
import app.util.ValueUtil
import com.garsavia.dtrcrm.util2.SessionPrefs
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class ApiManager : BaseRetrofitClient() {

    companion object {
        // Shared client, created on first access
        private var instance: ApiManager? = null
            /**
             * This getter creates the instance on its first read, and getInstance reads it while
             * holding the companion's lock.
             */
            @JvmName("instanceOrCreate") get() {
                if (field == null) {
                    field = ApiManager()
                }
                return field
            }

        @Synchronized
        fun getInstance() = instance!!
    }

    override fun getBaseUrl(): String {
        // The crm.api.url system property overrides the built-in base URL.
        return System.getProperty("crm.api.url", "https://backend.example/api/")
    }

    override fun createHeaderInterceptor(): Interceptor {
        return HeaderInterceptor()
    }

    override fun createLogInterceptor(): Interceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        // BODY-level logging prints headers too, so the token value is masked in log output.
        loggingInterceptor.redactHeader("Authorization")
        return loggingInterceptor
    }

    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    private class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder: Request.Builder = chain.request().newBuilder()
            val url = chain.request().url().toString()
            // The password endpoint is called without a session token
            if(!url.contains("api/auth/password")) {
                // The token is read on every request, so a login or logout applies without
                // rebuilding the client, and an empty token adds no header.
                if (!ValueUtil.isEmpty(SessionPrefs.getToken())) {
                    builder.addHeader("Authorization", "Bearer " + SessionPrefs.getToken())
                }
            }
            // These headers are added to every request, including the password endpoint.
            builder.addHeader("Content-Type", "application/json;charset=UTF-8")
            builder.addHeader("App-Platform", "Android")
            builder.addHeader("App-Version", DeviceInfo.getVersionName())
            val request = builder.build()

            return chain.proceed(request)
        }
    }
}
