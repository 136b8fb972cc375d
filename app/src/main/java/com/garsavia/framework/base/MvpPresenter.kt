/*
 * Holds at most one view and runs requests on its behalf. attachView and detachView bracket the
 * view's life, and execute turns each Observable into one success or error callback.
 */
package com.garsavia.framework.base

import androidx.lifecycle.LifecycleOwner
import app.net.ApiError
import app.net.AutoDisposeUtils
import app.net.BaseObserver
import app.net.ResultCallback
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * MVP 基础 Presenter
 */
open class MvpPresenter<V : MvpView> {
    private var mView: V? = null

    /**
     * Throws when no view is attached; callers check isViewAttached first.
     */
    val view: V
        get() = mView!!

    fun attachView(view: V) {
        mView = view
    }

    fun detachView() {
        mView = null
    }

    fun isViewAttached(): Boolean {
        return mView != null
    }

    /**
     * Subscribes on the io thread and reports on the main thread until the view's ON_DESTROY.
     * A BaseResponse whose code is not "200" and a thrown error both reach callback.onError.
     */
    fun <T : Any> execute(observable: Observable<T>, callback: ResultCallback<T>) {
        // view is cast to LifecycleOwner, so execute needs an attached view that is one, as the
        // activity and fragment bases are.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDisposeUtils.autoDisposable<T>(view as LifecycleOwner))
            .subscribe(object : BaseObserver<T>() {
                override fun handleResult(t: T) {
                    // Kotlin != compares with equals, so a code of "500" calls
                    // onError(ApiError("500", msg)), and a null code fails the check too.
                    if (t is BaseResponse<*> && BaseResponse.SUCCESS != t.code) {
                        callback.onError(ApiError(t.code, t.msg))
                    } else {
                        callback.onSuccess(t)
                    }
                }

                override fun handleError(error: Throwable) {
                    // Any thrown error becomes code "-1" carrying the throwable's message, which
                    // may be null.
                    callback.onError(ApiError("-1", error.message))
                }
            })
    }
}
