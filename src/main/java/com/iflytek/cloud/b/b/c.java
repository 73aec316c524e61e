/*
 * Declares a three-value result status: noResult, hasResult, resultOver.
 */
package com.iflytek.cloud.b.b;

public abstract class c {

    public enum a_2 {
        noResult,
        hasResult,
        resultOver
    }
}
