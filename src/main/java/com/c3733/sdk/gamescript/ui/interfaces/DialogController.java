/*
 * Callbacks for a dialog being dismissed, a looper ending, and a plan being shown.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

public interface DialogController {

    void onDismiss();

    void onLooperEnd();

    void showMyPlan();
}
