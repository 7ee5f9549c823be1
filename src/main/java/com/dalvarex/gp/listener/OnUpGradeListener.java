/*
 * Outcome of the version check; faile covers network, status and parse failures.
 */
package com.dalvarex.gp.listener;

public interface OnUpGradeListener {
    void success();

    void faile();
}
