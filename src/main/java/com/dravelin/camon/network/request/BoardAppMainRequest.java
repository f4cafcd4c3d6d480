/*
 * Binds BaseRequest to BoardAppMainModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardAppMainModel;

public class BoardAppMainRequest extends BaseRequest<BoardAppMainModel>
{
    public BoardAppMainRequest(Context context, Class<BoardAppMainModel> clazz, Callback<BoardAppMainModel> callback)
    {
        super(context, clazz, callback);
    }
}
