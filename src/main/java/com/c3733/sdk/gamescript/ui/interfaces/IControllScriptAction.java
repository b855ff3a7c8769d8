/*
 * Control hooks for a script: shut it down or report whether it is starting.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

public interface IControllScriptAction {

    void shutDown();

    void isStarting(boolean isStart);
}
