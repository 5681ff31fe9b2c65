package com.valriza;

/**
 * 程序的相关信息
 *
 */
public class IAppInfo {
    /**
     * 获取游戏名称
     * @return 返回游戏名
     */
    public String getAppName() {
        // Every string getter here returns null, so callers must handle null.
        return null;
    }

    /**
     * 获得游戏ID
     * @return 返回游戏ID
     */
    public String getAppId() {
        return null;
    }

    /**
     * 获得游戏的版本名称
     * @return 返回游戏的版本名称
     */
    public String getAppVersion() {
        return null;
    }

    /**
     * 获得游戏渠道
     * @return 返回游戏版本渠道
     */
    public String getAppChannel() {
        return null;
    }

    /**
     * 获得手机省份
     * @return 返回手机所在省份
     */
    public String getProvince() {
        return null;
    }

    /**
     * 获得游戏包名
     * @return 返回游戏包名
     */
    public String getPackage() {
        return null;
    }

    /**
     * 获得应用中配置的运营商类型
     * @return 返回运营商类型
     */
    public int getSdkType() {
        // Zero equals PaymentSdkType.GB_TYPE, not INVALID, so this default reads as a real
        // operator type.
        return 0;
    }
}
