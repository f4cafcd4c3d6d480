/*
 * Process-wide holder of the current MemberInfoData, created lazily on the first getInstance call.
 */
package com.dravelin.camon.object;

public class SettingData
{
    private MemberInfoData memberInfoData;

    private static volatile SettingData sInstance = null;

    public static void newInstance()
    {
        sInstance = new SettingData();
    }

    public static SettingData getInstance()
    {
        if (sInstance == null)
            newInstance();
        return sInstance;
    }

    public static void release()
    {
        // Leaves a fresh empty instance, so later getInstance calls see null member data, while
        // references obtained earlier still hold the old object.
        sInstance = null;
        newInstance();
    }

    public MemberInfoData getMemberData()
    {
        return memberInfoData;
    }

    public void setMemberData(MemberInfoData data)
    {
        this.memberInfoData = data;
    }
}
