/*
 * Binds BaseRequest to EmailJoinModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.EmailJoinModel;

public class EmailJoinRequest extends BaseRequest<EmailJoinModel>
{
    public EmailJoinRequest(Context context, Class<EmailJoinModel> clazz, Callback<EmailJoinModel> callback)
    {
        super(context, clazz, callback);
    }
}
