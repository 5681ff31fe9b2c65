/*
 * Carries an app's name, id, version, channel, province, package and SDK type between components
 * as a Parcelable. Only code in the com.valriza package can set fields, while the getters are
 * public. writeToParcel and the Parcel constructor move the seven fields in one fixed order, and
 * CREATOR rebuilds instances from that order.
 */
package com.valriza;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * app info
 */
public class IAppInfo implements Parcelable
{
    public static final String APP_NAME = "app_name";
    public static final String APP_ID = "app_id";
    public static final String APP_VERSION = "app_version";
    public static final String APP_CHANNEL = "app_channel";
    public static final String PROVINCE = "province";
    public static final String PACKAGE = "package";
    
    /* app name */
    private String appName;
    
    /* app id */
    private String appId;
    
    /* app version */
    private String appVersion;
    
    /* channel */
    private String appChannel;
    
    /* province */
    private String province = "-1";
    
    /* package */
    private String packageName;
    
    /* sdk type */
    private int sdkType;
    
    /**
     * Leaves the strings null, sdkType 0 and province "-1".
     */
    public IAppInfo()
    {
        
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order, or adding a
     * field on only one side, shifts every later value. province takes whatever was written,
     * replacing the "-1" default.
     */
    public IAppInfo(Parcel in)
    {
        appName = in.readString();
        appId = in.readString();
        appVersion = in.readString();
        appChannel = in.readString();
        province = in.readString();
        packageName = in.readString();
        sdkType = in.readInt();
    }
    
    /**
     * The setters are package-private, so only code in com.valriza can fill an instance. Outside
     * code sees only the getters.
     */
    void setAppName(String appName)
    {
        this.appName = appName;
    }
    
    public String getAppName()
    {
        return appName;
    }
    
    void setAppId(String appId)
    {
        this.appId = appId;
    }
    
    public String getAppId()
    {
        return appId;
    }
    
    void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }
    
    public String getAppVersion()
    {
        return this.appVersion;
    }
    
    void setAppChannel(String appChannel)
    {
        this.appChannel = appChannel;
    }
    
    public String getAppChannel()
    {
        return this.appChannel;
    }
    
    void setProvince(String province)
    {
        this.province = province;
    }
    
    public String getProvince()
    {
        return province;
    }
    
    void setPackage(String packageName)
    {
        this.packageName = packageName;
    }
    
    public String getPackage()
    {
        return packageName;
    }
    
    void setSdkType(int sdkType)
    {
        this.sdkType = sdkType;
    }
    
    public int getSdkType()
    {
        return sdkType;
    }
    
    @Override
    public int describeContents()
    {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the same seven values in the order the Parcel constructor reads them back;
        // writeString accepts null.
        dest.writeString(appName);
        dest.writeString(appId);
        dest.writeString(appVersion);
        dest.writeString(appChannel);
        dest.writeString(province);
        dest.writeString(packageName);
        dest.writeInt(sdkType);
    }
    
    /**
     * Android looks up this public static CREATOR field to unparcel IAppInfo, so it must keep this
     * name and type.
     */
    public static final Parcelable.Creator<IAppInfo> CREATOR = new Parcelable.Creator<IAppInfo>()
    {
        @Override
        public IAppInfo createFromParcel(Parcel in)
        {
            return new IAppInfo(in);
        }
        
        @Override
        public IAppInfo[] newArray(int size)
        {
            // Returns an array whose slots are all null.
            return new IAppInfo[size];
        }
    };
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // String concatenation prints null fields as "null", and the output follows the parcel
        // order.
        sb.append("[Name: " + appName)
                .append(", AppId: " + appId)
                .append(", Version: " + appVersion)
                .append(", Channel: " + appChannel)
                .append(", Province: " + province)
                .append(", Package: " + packageName)
                .append(", SdkType: " + sdkType)
                .append("]");
        return sb.toString();
    }
    
}
