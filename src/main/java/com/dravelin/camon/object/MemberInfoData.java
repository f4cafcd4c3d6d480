/*
 * Snapshot of one member's profile taken from MemberDataModel.Info. The constructor copies all ten
 * fields once and only getters follow, so a refreshed profile needs a new instance; SettingData
 * keeps the current one.
 */
package com.dravelin.camon.object;

import com.dravelin.camon.network.model.MemberDataModel;

public class MemberInfoData
{
    private String languageType;
    private int gpsStatus;
    private String email;
    private String avatarPath;
    private String snsId;
    private String snsNickname;
    /**
     * insDate, startDate and endDate are kept as the strings received, with no parsing or
     * validation.
     */
    private String insDate;
    /**
     * Copied as given; nothing here checks it against startDate and endDate.
     */
    private int travelCnt;
    private String startDate;
    private String endDate;

    /**
     * A null data throws NullPointerException before any field is set.
     */
    public MemberInfoData(MemberDataModel.Info data)
    {
        this.languageType = data.languageType;
        this.gpsStatus = data.gpsStatus;
        this.email = data.email;
        this.avatarPath = data.avatarPath;
        this.snsId = data.snsId;
        this.snsNickname = data.snsNickname;
        this.insDate = data.insDate;
        this.travelCnt = data.travelCnt;
        this.startDate = data.startDate;
        this.endDate = data.endDate;
    }

    public String getLanguageType()
    {
        return languageType;
    }

    public int getGpsStatus()
    {
        return gpsStatus;
    }

    public String getEmail()
    {
        return email;
    }

    public String getAvatarPath()
    {
        return avatarPath;
    }

    public String getSnsId()
    {
        return snsId;
    }

    public String getSnsNickname()
    {
        return snsNickname;
    }

    public String getInsDate()
    {
        return insDate;
    }

    public int getTravelCnt()
    {
        return travelCnt;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }
}
