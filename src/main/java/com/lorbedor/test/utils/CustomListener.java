/*
 * A no-argument callback that downloadFile runs once the file is written.
 */
package com.lorbedor.test.utils;

public interface CustomListener {
    void response();
}
