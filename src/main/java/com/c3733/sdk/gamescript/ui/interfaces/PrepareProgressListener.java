/*
 * Single callback for the end of a preparation step; CircularCountdownView calls it when its
 * countdown ends.
 */
package com.c3733.sdk.gamescript.ui.interfaces;

/**
 * prepare 进度监听
 */
public interface PrepareProgressListener {

    void onFinish();
}
