/*
 * A named script whose top-level modules are kept in order in a list created empty, so callers add
 * to it directly.
 */
package com.c3733.sdk.gamescript.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏脚本
 */
public class GameScriptBean {
    public String gameScriptName;
    public List<GameScriptModuleBean> gameScriptModuleBeans = new ArrayList<>();

    public String getGameScriptName() {
        return gameScriptName;
    }

    public List<GameScriptModuleBean> getGameScriptModuleBeans() {
        return gameScriptModuleBeans;
    }
}
