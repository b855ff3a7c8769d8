/*
 * Stores the per-app script on/off switch and the floating tool's position in the "sdk_config"
 * preferences, through PreferenceHelper and the activity held by GameScriptInitHelper. The eagerly
 * built singleton sets the static packageName in its constructor, which runs when the class is
 * first initialized, so any static call here needs that helper to hold an activity already.
 * Positions are kept under separate keys for portrait and landscape.
 */
package com.c3733.sdk.gamescript.utils;

import android.app.Activity;

import com.c3733.sdk.gamescript.GameScriptInitHelper;

public class SDKConfig {

    private static final SDKConfig instance = new SDKConfig();
    /**
     * Declared without an initializer, so the value the constructor writes during static
     * initialization is not reset afterwards.
     */
    private static String packageName;

    private SDKConfig(){
        Activity activity = GameScriptInitHelper.getDefault().getActivity();
        // The package name prefixes the switch key, e.g. "com.example.game" gives
        // "com.example.game_gameScript", so each host app has its own switch.
        packageName = activity.getPackageName();
        System.out.println("----------"+packageName+"------------");
    }

    public static SDKConfig getInstance(){
        return instance;
    }

    public static boolean isExecuteScript(){
        return PreferenceHelper.readBoolean(
                GameScriptInitHelper.getDefault().getActivity(),
                "sdk_config",
                packageName+"_gameScript");
    }

    public static void setScriptState(boolean isOpen){
        PreferenceHelper.write(
                GameScriptInitHelper.getDefault().getActivity(),
                "sdk_config",
                packageName+"_gameScript", isOpen);
    }

    /**
     * 读取悬浮窗位置
     * @param isPortrait 是否是竖屏
     * @return {x, y}
     */
    public static int[] getSpeedFloatPosition(boolean isPortrait, int floatSize) {
        int[] position;
        if (isPortrait) {
            // Portrait x is read without an explicit default, while y defaults to a third of the
            // screen height: a 1920-pixel-high screen gives 640.
            int x = PreferenceHelper.readInt(
                    GameScriptInitHelper.getDefault().getActivity(), "sdk_config", "tool_position_x");
            int y = PreferenceHelper.readInt(
                    GameScriptInitHelper.getDefault().getActivity(), "sdk_config", "tool_position_y", ScreenUtil.screenHeight() / 3);
            position = new int[]{x, y};
        } else {
            // Landscape defaults put x at a fifth of the screen width (2340 wide gives 468) and y
            // at 0.
            int x = PreferenceHelper.readInt(
                    GameScriptInitHelper.getDefault().getActivity(), "sdk_config", "tool_position_x_horizontal", ScreenUtil.screenWidth() / 5);
            int y = PreferenceHelper.readInt(
                    GameScriptInitHelper.getDefault().getActivity(), "sdk_config", "tool_position_y_horizontal", 0);
            position = new int[]{x, y};
        }
        return position;
    }

    public static void setSpeedFloatPosition(int x, int y, boolean isPortrait) {
        // Portrait and landscape use different keys, so saving one orientation's position never
        // overwrites the other's.
        PreferenceHelper.write(
                GameScriptInitHelper.getDefault().getActivity(),
                "sdk_config",
                isPortrait ? "tool_position_x" : "tool_position_x_horizontal", x);
        PreferenceHelper.write(
                GameScriptInitHelper.getDefault().getActivity(),
                "sdk_config",
                isPortrait ? "tool_position_y" : "tool_position_y_horizontal", y);
    }
}
