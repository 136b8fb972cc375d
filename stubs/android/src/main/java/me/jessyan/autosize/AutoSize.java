/*
 * Stand-in for the AndroidAutoSize library's AutoSize, which no registry serves. It does not
 * rescale anything.
 */
package me.jessyan.autosize;

import android.content.Context;

public class AutoSize {
    public static void initCompatMultiProcess(Context context) {
    }
}
