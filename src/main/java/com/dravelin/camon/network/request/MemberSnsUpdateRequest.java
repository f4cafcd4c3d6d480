/*
 * Binds BaseRequest to MemberSnsUpdateModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base class.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.MemberSnsUpdateModel;

public class MemberSnsUpdateRequest extends BaseRequest<MemberSnsUpdateModel>
{
    public MemberSnsUpdateRequest(Context context, Class<MemberSnsUpdateModel> clazz, Callback<MemberSnsUpdateModel> callback)
    {
        super(context, clazz, callback);
    }
}
