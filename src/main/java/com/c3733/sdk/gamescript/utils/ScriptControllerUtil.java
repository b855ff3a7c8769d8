/*
 * Holds one shared controller that starts the script loop and pre-fetches module screenshots for a
 * script. getDefault builds the instance lazily with double-checked locking. toPreDownloadBitmap
 * drops a script that is null, unnamed or has no modules, then walks the module tree depth first
 * and starts one ScriptImageTask per module that has a screenshot, passing its URL and module
 * name. The public bmCache field holds up to 2048 bitmap entries.
 */
package com.c3733.sdk.gamescript.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.c3733.sdk.gamescript.bean.GameScriptBean;
import com.c3733.sdk.gamescript.bean.GameScriptModuleBean;
import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.script.ScriptImageTask;

import java.util.List;

public class ScriptControllerUtil {
    private static final String TAG = "GameScriptController";
    /**
     * volatile makes a thread that sees a non-null value also see the fully built instance, which
     * the unlocked first check in getDefault depends on.
     */
    private static volatile ScriptControllerUtil controllerUtil;
    public LruCache<String, Bitmap> bmCache = new LruCache<String, Bitmap>(2048);



    public static ScriptControllerUtil getDefault(){
        if (controllerUtil == null){
            synchronized (ScriptControllerUtil.class){
                if (controllerUtil == null){
                    controllerUtil = new ScriptControllerUtil();
                }
            }
        }

        return controllerUtil;
    }

    public void doScriptPlay(){
        // Hands control to the match manager's loop; nothing is checked or prepared here first.
        GameScriptCoreManager.getMatchManager().looperGameScript();
    }

    /**
     * 预加载脚本中各模块的截图
     * @param gameScriptBean
     */
    public void toPreDownloadBitmap(GameScriptBean gameScriptBean){
        if (gameScriptBean == null ) {
            return;
        }
        if (TextUtils.isEmpty(gameScriptBean.getGameScriptName())){
            return;
        }
        if (gameScriptBean.getGameScriptModuleBeans().isEmpty()){
            return;
        }

        looperGetBitmap(gameScriptBean.getGameScriptModuleBeans());
    }

    /**
     * 每个模块取识别列表（为空时取动作列表）的第一张截图进行加载，并递归处理子模块
     * @param gameScriptModuleBeanList
     */
    private void looperGetBitmap(List<GameScriptModuleBean> gameScriptModuleBeanList){

        // Only the first node's screenshot per module is requested, from the recognize list or
        // else the action list, together with the module name. A module with neither gets no
        // request.
        for (GameScriptModuleBean child : gameScriptModuleBeanList){
            // A fresh task is created for each module, so every request gets its own task
            // instance.
            ScriptImageTask imageTask = new ScriptImageTask();
            if (!child.getScreenRecognizesList().isEmpty()){
                imageTask.execute(child.getScreenRecognizesList().get(0).getScreenShotUrl(),child.moduleName);
            } else if (!child.getActionList().isEmpty()){
                imageTask.execute(child.getActionList().get(0).getScreenShotUrl(),child.moduleName);
            }
            // Children are handled right after their parent, so the recursion goes as deep as the
            // modules are nested.
            if (!child.getGameScriptModuleBeanList().isEmpty()){
                looperGetBitmap(child.getGameScriptModuleBeanList());
            }
        }
    }
}
