/*
 * Binds BaseRequest to EmailLoginModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.EmailLoginModel;

public class EmailLoginRequest extends BaseRequest<EmailLoginModel>
{
    public EmailLoginRequest(Context context, Class<EmailLoginModel> clazz, Callback<EmailLoginModel> callback)
    {
        super(context, clazz, callback);
    }
}
