package com.valriza;

import com.valriza.framework.CocosInterface;

public class GlobalInfo
{

    private final ValriZaApi api;

    public GlobalInfo(CocosInterface cocosInterface)
    {
        // Throws ClassCastException unless the given interface is a ValriZaApi.
        api = (ValriZaApi) cocosInterface;
    }

    /* get uid */
    public String getUID()
    {
        return api.getUid();
    }
    
    /* get sdk sig */
    public String getSDKSig()
    {
        return "255";
    }

    /* get uid gen time */
    public String getUIDGenTime()
    {
        return api.getUidGenTime();
    }
}
