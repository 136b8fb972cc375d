/*
 * Callback with one no-argument method, called on a click.
 */
package app.callback.action;

public interface OnClickCallback {
    void onClick();
}
