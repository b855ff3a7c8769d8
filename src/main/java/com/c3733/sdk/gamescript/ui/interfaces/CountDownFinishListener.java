/*
 * Callbacks for a floating countdown finishing, being cancelled, or ending a game with a message.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

/**
 * 倒计时完成
 */
public interface CountDownFinishListener {
    void onFloatingCountDownFinish();
    void onCancel();
    void onGameOver(String message);
}
