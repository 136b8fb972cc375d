package app.ui.dialog;

/**
 * Single-method interface, so it can be implemented with a lambda.
 */
public interface OnStringSelectedListener {
    /**
     * 某个String值被选中
     *
     * @param string 被选中的String
     */
    void onStringSelected(String string);
}
