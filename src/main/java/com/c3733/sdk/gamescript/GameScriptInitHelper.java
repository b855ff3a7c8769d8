/*
 * Singleton entry point the host calls. init loads OpenCV, hands the activity to the floating
 * manager and float controller, and keeps it. startScript then stores the script, gives it to the
 * match manager and shows the main floating window. init must come first: getLanScape reads the
 * stored activity and throws a NullPointerException before it is set.
 */
package com.c3733.sdk.gamescript;

import android.app.Activity;
import android.content.res.Configuration;

import com.c3733.sdk.gamescript.bean.GameScriptBean;
import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.ui.floatwindows.FloatingManager;
import com.c3733.sdk.gamescript.utils.FloatController;
import com.c3733.sdk.gamescript.utils.ScriptControllerUtil;

import org.opencv.android.OpenCVLoader;

/**
 * 脚本SDK入口，由宿主游戏调用
 */
public class GameScriptInitHelper {
    /**
     * volatile makes the double-checked lock in getDefault publish a fully built instance.
     */
    private static volatile GameScriptInitHelper initHelper;
    private Activity mActivity;
    private GameScriptBean mGameScriptBean;

    public static GameScriptInitHelper getDefault() {
        if (initHelper == null) {
            synchronized (GameScriptInitHelper.class) {
                if (initHelper == null) {
                    initHelper = new GameScriptInitHelper();
                }
            }
        }
        return initHelper;
    }

    /**
     * 加载OpenCV，绑定宿主Activity并显示悬浮工具图标
     */
    public void init(Activity activity) {
        mActivity = activity;
        OpenCVLoader.initLocal();
        FloatingManager.getInstance().setContext(activity, ScriptControllerUtil.getDefault());
        FloatController.getDefault().init(activity);
    }

    /**
     * 开始执行脚本：显示倒计时主悬浮窗
     */
    public void startScript(GameScriptBean gameScriptBean) {
        mGameScriptBean = gameScriptBean;
        GameScriptCoreManager.getMatchManager().setGameScriptBean(gameScriptBean);
        FloatingManager.getInstance().showMainFloating();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public GameScriptBean getGameScriptBean() {
        return mGameScriptBean;
    }

    /**
     * True only for landscape; every other orientation value counts as not landscape for callers
     * such as FloatIconTools.
     */
    public boolean getLanScape() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
