package app.ui.dialog;

/**
 * 操作完成后的回调
 */
public interface OnCompleteCallback {
    /**
     * 操作完成后调用此方法
     */
    void onComplete();
}
