/*
 * Callback that delivers a String result through its single method.
 */
package app.callback.number;

public interface OnStringResultListener {
    void onResult(String s);
}
