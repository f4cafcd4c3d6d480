/*
 * Binds BaseRequest to MemberGpsUpdateModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base class.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.MemberGpsUpdateModel;

public class MemberGpsUpdateRequest extends BaseRequest<MemberGpsUpdateModel>
{
    public MemberGpsUpdateRequest(Context context, Class<MemberGpsUpdateModel> clazz, Callback<MemberGpsUpdateModel> callback)
    {
        super(context, clazz, callback);
    }
}
