/*
 * Binds BaseRequest to BoardNoticeModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardNoticeModel;

public class BoardNoticeRequest extends BaseRequest<BoardNoticeModel>
{
    public BoardNoticeRequest(Context context, Class<BoardNoticeModel> clazz, Callback<BoardNoticeModel> callback)
    {
        super(context, clazz, callback);
    }
}
