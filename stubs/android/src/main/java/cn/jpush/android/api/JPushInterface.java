/*
 * Stand-in for the JPush push-service SDK's JPushInterface, which no registry serves. Nothing is
 * pushed; an alias is kept on the device, in the SharedPreferences file "jpush" under the key
 * "alias", and deleteAlias removes it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        prefs(context);
    }

    /**
     * The sequence is ignored; JPush echoes it back in its alias-result callback.
     */
    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }
}
