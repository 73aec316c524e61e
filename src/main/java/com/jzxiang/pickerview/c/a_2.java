/*
 * Callback interface that receives the picker dialog and a long time value.
 */
package com.jzxiang.pickerview.c;

public interface a_2 {
    void onDateSet(com.jzxiang.pickerview.TimePickerDialog picker, long timeMillis);
}
