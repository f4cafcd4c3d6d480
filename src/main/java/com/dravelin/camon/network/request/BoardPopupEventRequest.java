/*
 * Binds BaseRequest to BoardPopupEventModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base class.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardPopupEventModel;

public class BoardPopupEventRequest extends BaseRequest<BoardPopupEventModel>
{
    public BoardPopupEventRequest(Context context, Class<BoardPopupEventModel> clazz, Callback<BoardPopupEventModel> callback)
    {
        super(context, clazz, callback);
    }
}
