package com.valriza;

/**
 * 游戏初始化的包装回调
 */
public interface ValriZaCallback {
    /**
     * 基地初始化开始回调
     */
    public void onInitStart();

    /**
     * 基地初始化完成回调
     */
    public void onInitFinished();
}
