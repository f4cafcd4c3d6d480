/*
 * Builds a Volley request for one endpoint and hands the parsed result of type T to a Callback. A
 * request overload fills the path into the host format resource. Then execute packs the
 * parameters, attaches headers and queues a GsonRequest that reports back to this same object,
 * which forwards success or error to the callback.
 */
package com.dravelin.camon.network.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravelin.camon.R;
import com.dravelin.camon.network.GsonRequest;
import com.dravelin.camon.network.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest<T> implements Response.Listener<T>, Response.ErrorListener
{
    public interface Callback<T>
    {
        void onRequestResponse(T response);
        void onRequestError(String errorMessage);
    }

    /**
     * Stored by reference and read only in execute, so set it before executing; it stays null
     * until set.
     */
    private HashMap<String, String> header;

    protected final int host;
    protected final Context mContext;

    private final Class<T> clazz;
    private final Callback<T> callback;

    public void setHeader(HashMap<String, String> header)
    {
        this.header = header;
    }

    public BaseRequest(Context context, Class<T> clazz, Callback<T> callback)
    {
        this.mContext = context;
        this.clazz = clazz;
        this.callback = callback;

        // A format string resource id; each request overload passes the path as its single
        // argument.
        this.host = R.string.url_host;
    }

    public void execute(String url, Map<String, String> param)
    {
        GsonRequest<T> request = new GsonRequest<>(url, this, this);
        request.setClazz(clazz);
        request.setParams(getJsonDataParam(param));
        request.setHeaders(header);

        VolleyManager.getInstance(mContext).addToRequestQueue(request);
    }

    public void request(int path, Map<String, String> param)
    {
        // An int path is itself a string resource id, resolved before being put into the host
        // format.
        String url = mContext.getString(host, mContext.getString(path));
        execute(url, param);
    }

    public void request(int path)
    {
        String url = mContext.getString(host, mContext.getString(path));
        execute(url, null);
    }

    public void request(String path, Map<String, String> param)
    {
        String url = mContext.getString(host, path);
        execute(url, param);
    }

    public void request(String path)
    {
        String url = mContext.getString(host, path);
        execute(url, null);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // A null error is dropped without calling the callback.
        if ( error != null )
        {
            callback.onRequestError(error.getMessage());
        }
    }

    @Override
    public void onResponse(T response)
    {
        callback.onRequestResponse(response);
    }

    // Everything except the auth key is wrapped into a single "jsonData" parameter.
    private Map<String, String> getJsonDataParam(Map<String, String> params)
    {
        Map<String, String> jsonData = new HashMap<>();
        Map<String, String> returnParams = new HashMap<>();

        if (params != null && params.containsKey("authKey"))
        {
            for (String key : params.keySet())
            {
                if (key.equalsIgnoreCase("authKey"))
                {
                    returnParams.put(key, params.get(key));
                }
                else
                {
                    jsonData.put(key, params.get(key));
                }
            }

            // Example: {authKey=k, id=7} becomes {authKey=k, jsonData={"id":"7"}}. The containsKey
            // check is case-sensitive, but once it passes, any key matching authKey ignoring case
            // stays at top level.
            returnParams.put("jsonData", new JSONObject(jsonData).toString());
        }
        else
        {
            // With no authKey the whole map becomes jsonData, and a null map gives jsonData={}.
            if (params != null)
            {
                jsonData = params;
            }
            returnParams.put("jsonData", new JSONObject(jsonData).toString());
        }

        return returnParams;
    }
}
