/*
 * Callback that receives a chosen Date through onDateSet.
 */
package app.ui.dialog;

import java.util.Date;

public interface OnDateSelectedListener {
    void onDateSet(Date date);
}
