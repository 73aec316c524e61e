package com.jzxiang.pickerview.data;

/**
 * Stand-in for the JZXiang picker's Type (the library is not served by any registry): which
 * wheels a {@link com.jzxiang.pickerview.TimePickerDialog} shows. ALL: year, month, day, hour and
 * minute.
 */
public enum Type {
    ALL
}
