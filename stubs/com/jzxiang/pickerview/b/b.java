package com.jzxiang.pickerview.b;

/**
 * Stand-in for the JZXiang picker's configuration, by its short name b (the library is not served
 * by any registry): the colour g and the size i (in sp) of the wheel items that an adapter styles.
 */
public class b {
    public int g = 0xFF999999;
    public int i = 14;
}
