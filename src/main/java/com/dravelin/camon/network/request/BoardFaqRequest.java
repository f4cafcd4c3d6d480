/*
 * Binds BaseRequest to BoardFaqModel so callbacks receive that type; the constructor just forwards
 * its arguments upward.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardFaqModel;

public class BoardFaqRequest extends BaseRequest<BoardFaqModel>
{
    public BoardFaqRequest(Context context, Class<BoardFaqModel> clazz, Callback<BoardFaqModel> callback)
    {
        super(context, clazz, callback);
    }
}
