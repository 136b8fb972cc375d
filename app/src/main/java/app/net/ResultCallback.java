package app.net;

/**
 * @param <T> 泛型
 */
public interface ResultCallback<T> {

    void onSuccess(T t);

    /**
     * Failure counterpart of onSuccess, carrying an ApiError.
     */
    void onError(ApiError error);
}
