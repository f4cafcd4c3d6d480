/*
 * Uploads a new profile picture. requestAvatar writes the bitmap to profile.jpg in the app's
 * external files directory, then sends it as the multipart field avatarFile with the stored auth
 * key and reports the outcome to the CallbackAvatar. After a success code, an error code, an
 * unparsable reply or a network failure, the saved file and any temp file from getSaveTempFile are
 * deleted. One shared instance keeps the activity it was first created with, and setCallbackAvatar
 * must be called before a response arrives.
 */
package com.dravelin.camon.common;

import android.app.Activity;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravelin.camon.R;
import com.dravelin.camon.network.MultipartRequest;
import com.dravelin.camon.network.VolleyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHelper {

    private final String TAG = "ProfileHelper>>>%s";

    /**
     * Shared instance; once set, getInstance ignores its activity argument.
     */
    public static ProfileHelper instance = null;

    public final String PROFILE_IMAGE = "profile.jpg";
    public static final String TMP_PROFILE_IMAGE = "tmp_profile.jpg";

    private final Activity activity;

    /**
     * Remembered so deleteFile can remove the upload file and the temp file after a request ends.
     */
    private File profileFile;
    private File tempFile;

    private CallbackAvatar callbackAvatar;

    public ProfileHelper(Activity activity) {
        this.activity = activity;
    }

    // 싱글톤
    public static synchronized void newInstance(Activity activity) {
        instance = new ProfileHelper(activity);
    }

    public static synchronized ProfileHelper getInstance(Activity activity) {
        if (instance == null) {
            ProfileHelper.newInstance(activity);
        }

        return instance;
    }

    private void deleteFile() {
        MLog.d(TAG, "file delete");

        // A file is deleted only if it was set and still exists, so calling this before either is
        // created does nothing.
        if (profileFile != null && profileFile.exists()) {
            profileFile.delete();
            MLog.d(TAG, "profile delete");
        }

        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
            MLog.d(TAG, "temp file delete");
        }
    }


    public void bitmapSaveFile(Bitmap bitmap, File file) {
        MLog.d(TAG, "bitmapSaveFile");
        try {
            File directory = file.getParentFile();
            MLog.d(TAG, "directory path : " + directory.getAbsolutePath());

            // Creates missing parent directories before the stream is opened.
            if (!directory.exists()) {
                directory.mkdirs();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, fileOutputStream);

            fileOutputStream.close();
        } catch (IOException ie) {
            // The error is printed and swallowed, so requestAvatar goes on to upload whatever is
            // at the path.
            ie.printStackTrace();
        }

    }

    public File getSaveTempFile() {
        // Stored so the next deleteFile removes this temp file too.
        tempFile = new File(activity.getExternalFilesDir(null), TMP_PROFILE_IMAGE);
        return tempFile;
    }

    public void requestAvatar(Bitmap bitmap) {
        MLog.d(TAG, "requestAvatar");

        File file = activity.getExternalFilesDir(null);
        profileFile = new File(file, PROFILE_IMAGE);

        bitmapSaveFile(bitmap, profileFile);
        String path = profileFile.getAbsolutePath();

        // The URL is the url_host format string filled with the api_avatar path.
        MultipartRequest multipartRequest = new MultipartRequest(activity.getString(R.string.url_host, activity.getString(R.string.api_avatar)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing resultCode reads as 0. Only 1 counts as success; any other
                            // code is reported as an error with the server's message.
                            int resultCode = jsonObject.optInt("resultCode");

                            if (resultCode == 1) {
                                String resultMessage = jsonObject.optString("resultMessage");
                                resultMessage = resultMessage == null ? "" : resultMessage;

                                // Files are removed before the callback runs, in this branch and
                                // in each failure branch.
                                deleteFile();
                                callbackAvatar.avatarSuccess(resultMessage);
                            } else {
                                deleteFile();
                                callbackAvatar.avatarError(jsonObject.optString("resultMessage") + "//avatar error");
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            if (je == null) {
                                callbackAvatar.avatarError("avatar error");
                            } else {
                                // Parse failures report the exception message with the //avatar
                                // error suffix, which is kept apart from the //avatar network
                                // error suffix for Volley failures.
                                callbackAvatar.avatarError(je.getMessage() + "//avatar error");
                            }
                            deleteFile();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    callbackAvatar.avatarError(error.getMessage() + "//avatar network error");
                } else {
                    callbackAvatar.avatarError("avatar network error");
                }
                deleteFile();
            }
        });

        // The file part reads from the absolute path just written. The authKey parameter is an
        // empty string when no key has been stored.
        multipartRequest.addFilePart("avatarFile", new File(path));
        HashMap<String, String> param = new HashMap<>();
        param.put("authKey", LoginPreference.getInstance(activity).getAuthkey());
        multipartRequest.addStringPart(param);
        // The request runs asynchronously, so this method returns before either listener is
        // called.
        VolleyManager.getInstance(activity).addToRequestQueue(multipartRequest);
    }

    public void setCallbackAvatar(CallbackAvatar callbackAvatar) {
        MLog.d("setCallbackAvatar");
        this.callbackAvatar = callbackAvatar;
    }

    public interface CallbackAvatar {
        void avatarSuccess(String url);
        void avatarError(String message);
    }
}
