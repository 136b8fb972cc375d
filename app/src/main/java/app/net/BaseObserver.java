/*
 * Adapts an RxJava Observer to two abstract hooks: every item goes to handleResult and an error
 * goes to handleError. The Disposable received in onSubscribe is kept so the subscription can be
 * disposed after an error or on completion.
 */
package app.net;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Rx响应处理
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        // Null until onSubscribe runs; the null checks below cover a call before that.
        this.disposable = d;
    }

    @Override
    public void onNext(T t) {
        handleResult(t);
    }

    @Override
    public void onError(Throwable e) {
        handleError(e);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onComplete() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 处理 Rx 请求返回的结果
     */
    public abstract void handleResult(T t);

    /**
     * 处理 Rx 请求返回的错误
     */
    public abstract void handleError(Throwable error);
}
