/*
 * Payment outcome callbacks, each carrying a message string.
 */
package com.dalvarex.gp.listener;

public interface PayListener {
    void success(String msg);

    void error(String msg);
}
