/*
 * Prints a throwable's stack trace only while flag b is on; a holds the tag "OkGo".
 */
package com.lzy.okgo.c;

public class a_2 {
    private static boolean b = true;

    public static String a = "OkGo";

    public static void a(Throwable throwable) {
        if (b) {
            throwable.printStackTrace();
        }
    }
}
