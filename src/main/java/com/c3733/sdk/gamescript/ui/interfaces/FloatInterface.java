/*
 * Contract for a floating view that can be created, shown, hidden and destroyed.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

public interface FloatInterface {

    void createView();

    void showView();

    void hideView();

    void destroyView();
}
