/*
 * Binds BaseRequest to MemberLanguageTypeModel, so callbacks receive that type; the constructor
 * only forwards its arguments to the base class unchanged.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.MemberLanguageTypeModel;

public class MemberLanguageTypeRequest extends BaseRequest<MemberLanguageTypeModel>
{
    public MemberLanguageTypeRequest(Context context, Class<MemberLanguageTypeModel> clazz, Callback<MemberLanguageTypeModel> callback)
    {
        super(context, clazz, callback);
    }
}
