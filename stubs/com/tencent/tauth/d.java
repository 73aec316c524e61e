package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError, by its short name d (the SDK is not served by any
 * registry): a is the error code, b the message, c the detail.
 */
public class d {

    public int a;
    public String b;
    public String c;

    public d(int a, String b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
