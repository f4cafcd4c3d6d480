/*
 * Binds BaseRequest to TestModel so callbacks receive that type; the constructor just forwards its
 * arguments.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.dravelin.camon.network.model.TestModel;

public class TestRequest extends BaseRequest<TestModel>
{
    public TestRequest(Context context, Class<TestModel> clazz, Callback<TestModel> callback)
    {
        super(context, clazz, callback);
    }
}
