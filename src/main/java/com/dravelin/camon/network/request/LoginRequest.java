/*
 * Binds BaseRequest to LoginModel so callbacks receive that type; the constructor just forwards
 * its arguments.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.LoginModel;

public class LoginRequest extends BaseRequest<LoginModel>
{
    public LoginRequest(Context context, Class<LoginModel> clazz, Callback<LoginModel> callback)
    {
        super(context, clazz, callback);
    }
}
