/*
 * Binds BaseRequest to CheckTravelModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.CheckTravelModel;

public class CheckTravelRequest extends BaseRequest<CheckTravelModel>
{
    public CheckTravelRequest(Context context, Class<CheckTravelModel> clazz, Callback<CheckTravelModel> callback)
    {
        super(context, clazz, callback);
    }
}
