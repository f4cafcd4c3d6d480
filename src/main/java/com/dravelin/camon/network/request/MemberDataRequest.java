/*
 * Binds BaseRequest to MemberDataModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.MemberDataModel;

public class MemberDataRequest extends BaseRequest<MemberDataModel>
{
    public MemberDataRequest(Context context, Class<MemberDataModel> clazz, Callback<MemberDataModel> callback)
    {
        super(context, clazz, callback);
    }
}
