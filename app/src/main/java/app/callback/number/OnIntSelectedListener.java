/*
 * Callback that receives the selected int value through onSelected.
 */
package app.callback.number;

public interface OnIntSelectedListener {
    void onSelected(int integer);
}
