/*
 * Stand-in for the floating-view library the app was built with (not served): the shared flag the
 * app sets while a recording runs. The app only writes it; this stand-in does not read it.
 */
package jp.co.recruit_lifestyle.android.floatingview;

public class ConstantsForLib {
    public static boolean flagShowTrash;
}
