/*
 * Lists the states a subclass session can be in, from idle to exited.
 */
package com.iflytek.cloud.b.b;

public abstract class a_2 {

    protected enum a_3 {
        idle,
        init,
        start,
        recording,
        stoprecord,
        waitresult,
        exiting,
        exited
    }
}
