/*
 * DELETE request: after the base constructor, it sets method field c to "DELETE".
 */
package com.lzy.okgo.b;

public class c extends a_2<c> {
    public c(String url) {
        super(url);
        this.c = "DELETE";
    }
}
