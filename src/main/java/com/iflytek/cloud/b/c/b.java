/*
 * Extends the session-state base with an enum of login, upload, download and search.
 */
package com.iflytek.cloud.b.c;

public class b extends com.iflytek.cloud.b.b.a_2 {

    enum a_2 {
        login,
        upload,
        download,
        search
    }
}
