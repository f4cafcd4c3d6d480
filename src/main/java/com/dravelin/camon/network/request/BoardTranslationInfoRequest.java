/*
 * Binds BaseRequest to BoardTranslationInfoModel, so callbacks receive that type; the constructor
 * only forwards its three arguments to the base class unchanged.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.BoardTranslationInfoModel;

public class BoardTranslationInfoRequest extends BaseRequest<BoardTranslationInfoModel>
{
    public BoardTranslationInfoRequest(Context context, Class<BoardTranslationInfoModel> clazz, Callback<BoardTranslationInfoModel> callback)
    {
        super(context, clazz, callback);
    }
}
