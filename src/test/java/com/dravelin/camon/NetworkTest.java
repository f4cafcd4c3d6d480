/*
 * Tests the network layer. Typed requests send their parameters and parse the answer into their
 * model class, and answers of another shape reach onRequestError. Other tests upload an avatar
 * through ProfileHelper and load it through Volley's ImageLoader, check that multipart text parts
 * keep non-ASCII text, and check the WeChat refresh broadcast. Every callback appends to the
 * shared answers list, either the response, the avatar URL or the string "error". The tests wait
 * on the list's size to know an asynchronous answer has arrived.
 */
package com.dravelin.camon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.ProfileHelper;
import com.dravelin.camon.login.LoginWechat;
import com.dravelin.camon.network.MultipartRequest;
import com.dravelin.camon.network.VolleyManager;
import com.dravelin.camon.network.model.MemberDataModel;
import com.dravelin.camon.network.model.MemberLanguageTypeModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.MemberDataRequest;
import com.dravelin.camon.network.request.MemberLanguageTypeRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class NetworkTest extends AppTestCase {
    /**
     * Callbacks may arrive after the request call returns, so tests wait for a given size before
     * reading entries by index.
     */
    private final List<Object> answers = new ArrayList<>();

    @Test
    public void typedRequestsSendParamsInJsonDataAndParseTheirModel() throws Exception {
        login("traveler@camon.test");
        Map<String, String> params = new HashMap<>();
        params.put("authKey", LoginPreference.getInstance(app).getAuthkey());
        params.put("languageType", "ko");
        new MemberLanguageTypeRequest(app, MemberLanguageTypeModel.class, collect()).request(R.string.api_update_language, params);
        waitFor(() -> answers.size() == 1);
        // The server receives exactly the parameter map that was passed, nothing added or missing.
        assertEquals(params, server.requests(app.getString(R.string.api_update_language)).get(0));
        assertEquals(1, ((MemberLanguageTypeModel) answers.get(0)).resultCode);

        // Reuses the map holding only the auth key for the login_proc request.
        params.remove("languageType");
        new MemberDataRequest(app, MemberDataModel.class, collect()).request(R.string.api_login_proc, params);
        waitFor(() -> answers.size() == 2);
        MemberDataModel.Info data = ((MemberDataModel) answers.get(1)).data;
        assertEquals("Traveler", data.snsNickname);
        assertEquals("ko", data.languageType);
        assertEquals(1, data.travelCnt);
        // startDate comes back as yesterday in yyyyMMdd form.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE), data.startDate);
    }

    @Test
    public void answersThatAreNotTheModelReachOnRequestError() throws Exception {
        // A notice-board answer is not a member model, and an unknown path fails, so both become
        // "error"; request also takes a raw path string.
        new MemberDataRequest(app, MemberDataModel.class, collect()).request(R.string.api_board_notice);
        new MemberDataRequest(app, MemberDataModel.class, collect()).request("api/unknown");
        waitFor(() -> answers.size() == 2);
        assertEquals(Arrays.asList("error", "error"), answers);
    }

    @Test
    public void imageLoaderCachesAnUploadedAvatar() throws Exception {
        ProfileHelper helper = ProfileHelper.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        helper.setCallbackAvatar(new ProfileHelper.CallbackAvatar() {
            public void avatarSuccess(String url) { answers.add(url); }
            public void avatarError(String message) { answers.add("error"); }
        });
        helper.requestAvatar(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // logged out: refused
        waitFor(() -> answers.size() == 1);
        assertEquals("error", answers.get(0));

        login("traveler@camon.test");
        helper.requestAvatar(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        waitFor(() -> answers.size() == 2);
        // The second answer is the uploaded avatar's URL.
        String url = (String) answers.get(1);
        ImageLoader loader = VolleyManager.getInstance(app).getImageLoader();
        // isCached with zero maximum sizes matches the key that get without sizes uses, so it
        // flips to true once the loaded image is cached.
        assertFalse(loader.isCached(url, 0, 0));

        loader.get(url, ImageLoader.getImageListener(new ImageView(app), 0, 0));
        waitFor(() -> loader.isCached(url, 0, 0));
    }

    @Test
    public void multipartTextPartsGoAsUtf8() throws Exception {
        // The full URL is built from url_host and the avatar API path, and responses and errors
        // both land in answers.
        MultipartRequest request = new MultipartRequest(app.getString(R.string.url_host, app.getString(R.string.api_avatar)),
                answers::add, error -> answers.add("error"));
        HashMap<String, String> text = new HashMap<>();
        text.put("nickname", "旅行者");
        request.addStringPart(text);
        VolleyManager.getInstance(app).addToRequestQueue(request);
        waitForRequests(R.string.api_avatar, 1);
        // The nickname comes back unchanged on the server, showing text parts are sent as UTF-8.
        assertEquals("旅行者", server.requests(app.getString(R.string.api_avatar)).get(0).get("nickname"));
    }

    @Test
    public void weChatRefreshBroadcastCreatesTheWeChatLogin() throws Exception {
        // Clearing the private static instance makes its creation by the broadcast observable.
        Field instance = LoginWechat.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(instance.get(null));
    }

    /**
     * Builds a callback that appends the parsed response, or "error" when the request fails.
     */
    private <T> BaseRequest.Callback<T> collect() {
        return new BaseRequest.Callback<T>() {
            public void onRequestResponse(T response) { answers.add(response); }
            public void onRequestError(String message) { answers.add("error"); }
        };
    }
}
