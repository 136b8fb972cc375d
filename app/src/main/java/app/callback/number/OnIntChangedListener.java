/*
 * Callback that receives the new int value through onChanged.
 */
package app.callback.number;

public interface OnIntChangedListener {
    void onChanged(int integer);
}
