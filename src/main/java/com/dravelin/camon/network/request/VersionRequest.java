/*
 * Binds BaseRequest to VersionModel so callbacks receive that type; the constructor just forwards
 * its arguments upward.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.VersionModel;

public class VersionRequest extends BaseRequest<VersionModel>
{
    public VersionRequest(Context context, Class<VersionModel> clazz, Callback<VersionModel> callback)
    {
        super(context, clazz, callback);
    }
}
