/*
 * One script node: its template image URL, its action and action name, its recognition area and
 * match threshold, and rects for slides and offset clicks.
 */
package com.c3733.sdk.gamescript.bean;

import android.graphics.Rect;

/**
 * 脚本节点：模板截图及其识别区域和动作（click、displacementClick、slide）
 */
public class ScriptNodeBean {
    public String action;
    public String actionName;
    public String screenShotUrl;
    /**
     * Every rect starts as an all-zero Rect rather than null, so the rect getters never return
     * null.
     */
    public Rect wholeImageRect = new Rect();
    public Rect cropRect = new Rect();
    public Rect slideRect = new Rect();
    public Rect displacementClickRect = new Rect();
    public boolean isFullScreenRecognize;
    public double thresholdRatio;
    public int slideType;

    public String getAction() {
        return action;
    }

    public String getActionName() {
        return actionName;
    }

    public String getScreenShotUrl() {
        return screenShotUrl;
    }

    public Rect getWholeImageRect() {
        return wholeImageRect;
    }

    public Rect getSlideRect() {
        return slideRect;
    }

    public Rect getDisplacementClickRect() {
        return displacementClickRect;
    }
}
