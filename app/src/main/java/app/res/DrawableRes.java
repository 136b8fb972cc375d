/*
 * Holds fixed integer identifiers for three drawable resources as constants.
 */
package app.res;

public final class DrawableRes {
    public static final int ic_back_arrow = 2131623951;
    public static final int loadding = 2131624010;
    public static final int ic_no_wifi = 2131623978;
}
