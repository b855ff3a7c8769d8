/*
 * One script module: nodes that recognize a screen, nodes that act, and child modules, plus flags
 * for how it runs. The lists start empty, never null, so builders add to them directly, as the
 * host example does.
 */
package com.c3733.sdk.gamescript.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 脚本模块：识别列表、动作列表与子模块
 */
public class GameScriptModuleBean {
    public String moduleName;
    public List<ScriptNodeBean> screenRecognizesList = new ArrayList<>();
    public List<ScriptNodeBean> actionList = new ArrayList<>();
    public List<GameScriptModuleBean> gameScriptModuleBeanList = new ArrayList<>();
    /**
     * executeOnlyOnce, executeSuccess, isLoopEnd, overallLoopEnd and finishLoopByTimes all default
     * to false. The host example sets executeOnlyOnce and overallLoopEnd on its defeat module.
     */
    public boolean executeOnlyOnce;
    public boolean executeSuccess;
    public boolean isLoopEnd;
    public boolean overallLoopEnd;
    public boolean finishLoopByTimes;
    /**
     * -1 表示不限制轮询次数
     */
    public int maxLoopTimes = -1;
    /**
     * Null unless set. The host example sets it on its defeat module.
     */
    public String errorExitDialogContent;

    public String getModuleName() {
        return moduleName;
    }

    public List<ScriptNodeBean> getScreenRecognizesList() {
        return screenRecognizesList;
    }

    public List<ScriptNodeBean> getActionList() {
        return actionList;
    }

    public List<GameScriptModuleBean> getGameScriptModuleBeanList() {
        return gameScriptModuleBeanList;
    }

    public boolean isExecuteSuccess() {
        return executeSuccess;
    }

    public void setExecuteSuccess(boolean executeSuccess) {
        this.executeSuccess = executeSuccess;
    }

    public boolean isOverallLoopEnd() {
        return overallLoopEnd;
    }

    public boolean isFinishLoopByTimes() {
        return finishLoopByTimes;
    }

    public String getErrorExitDialogContent() {
        return errorExitDialogContent;
    }
}
