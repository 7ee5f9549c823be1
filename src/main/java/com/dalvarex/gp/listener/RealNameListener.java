/*
 * Real-name callbacks; gameSuccess gets whether the age is at least 18, and the age.
 */
package com.dalvarex.gp.listener;

public interface RealNameListener {
    void LoginSuccess();

    void userSuccess();

    void gameSuccess(Boolean isAdult, int ageGrade);

    void fail();
}
