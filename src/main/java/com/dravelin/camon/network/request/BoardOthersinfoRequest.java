/*
 * Binds BaseRequest to BoardOthersinfoModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base class.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardOthersinfoModel;

public class BoardOthersinfoRequest extends BaseRequest<BoardOthersinfoModel>
{
    public BoardOthersinfoRequest(Context context, Class<BoardOthersinfoModel> clazz, Callback<BoardOthersinfoModel> callback)
    {
        super(context, clazz, callback);
    }
}
