/*
 * Login outcome callbacks; success receives the server's raw answer text.
 */
package com.dalvarex.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String data);

    void onLoginFailed(String data);
}
