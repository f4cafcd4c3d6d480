/*
 * Binds BaseRequest to BoardFaqCategoryModel, so callbacks receive that type; the constructor only
 * forwards its arguments to the base.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardFaqCategoryModel;

public class BoardFaqCategoryRequest extends BaseRequest<BoardFaqCategoryModel>
{
    public BoardFaqCategoryRequest(Context context, Class<BoardFaqCategoryModel> clazz, Callback<BoardFaqCategoryModel> callback)
    {
        super(context, clazz, callback);
    }
}
