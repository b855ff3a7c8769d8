/*
 * Eagerly created singleton that holds a speed level and an enable flag; load() always returns
 * true.
 */
package com.c3733.sdk.gamescript.utils;

public class GameScriptMagic {
    private static final GameScriptMagic instance = new GameScriptMagic();
    private int mSpeedLevel = 1;
    private boolean enable = true;

    private GameScriptMagic() {
    }

    public static synchronized GameScriptMagic getInstance() {
        return instance;
    }

    public boolean load() {
        return true;
    }

    /**
     * Halves speed and rounds up for positive values: 5 gives 2 plus 1 for the remainder, so 3,
     * and 4 gives 2.
     */
    private int getRealSpeed(int speed) {
        int realSpeed = speed / 2;
        if (speed % 2 > 0) realSpeed += 1;
        return realSpeed;
    }
}
