/*
 * Binds BaseRequest to BoardMapinfoModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardMapinfoModel;

public class BoardMapinfoRequest extends BaseRequest<BoardMapinfoModel>
{
    public BoardMapinfoRequest(Context context, Class<BoardMapinfoModel> clazz, Callback<BoardMapinfoModel> callback)
    {
        super(context, clazz, callback);
    }
}
