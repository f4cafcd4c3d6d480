/*
 * Binds BaseRequest to MemberLocationModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base class.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.MemberLocationModel;

public class MemberLocationUpdateRequest extends BaseRequest<MemberLocationModel>
{
    public MemberLocationUpdateRequest(Context context, Class<MemberLocationModel> clazz, Callback<MemberLocationModel> callback)
    {
        super(context, clazz, callback);
    }
}
