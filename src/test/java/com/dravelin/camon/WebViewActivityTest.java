/*
 * Exercises WebViewActivity and its page bridge: the start URL and toolbar title from the "title"
 * and "url" extras, page titles, the display screen, call-center dialing, SNS entries, the login
 * prompt, and changing the profile photo from the camera or the gallery through a crop to an
 * avatar upload. open() stores Korean, launches the activity, keeps it and its WebView in fields
 * and returns the bridge the WebView registered; changeProfile() and pickAndCropPhoto() read those
 * fields. Uploads are checked through the server's recorded requests and the page's reload count,
 * and a stopped server drives the error path.
 */
package com.dravelin.camon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravelin.camon.activity.DisplayActivity;
import com.dravelin.camon.activity.LoginActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.activity.WebViewActivity;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.object.SettingData;
import com.dravelin.camon.view.ProfileImageView;
import com.dravelin.camon.web.CamonBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestCase {

    /**
     * Set by open(); the photo helpers and assertions on web assume open() ran first.
     */
    private WebViewActivity activity;
    private WebView web;

    private CamonBridge open(String path) {
        LoginPreference.getInstance(app).setLANGUAGE("ko");
        // The url extra holds no language; the activity adds "?language=ko" from the stored
        // setting, as the first test shows.
        activity = launch(WebViewActivity.class, new Intent().putExtra("title", "Notice")
                .putExtra("url", app.getString(R.string.url_host, path)));
        web = activity.findViewById(R.id.webview_camon);
        return (CamonBridge) shadowOf(web).getJavascriptInterface("CamonBridge");
    }

    /**
     * Checks the dialog's message, presses OK, then drains the main looper so the button's posted
     * work has run.
     */
    private void clickOk(AlertDialog dialog, int message) {
        assertEquals(app.getString(message), dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageShowsTitlesAndDisplaysText() throws Exception {
        CamonBridge bridge = open("usol/faq");
        assertEquals(app.getString(R.string.url_host, "usol/faq") + "?language=ko", shadowOf(web).getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("Notice", title.getText().toString());
        web.getWebChromeClient().onReceivedTitle(web, "Payment");
        assertEquals("Payment", title.getText().toString());

        bridge.callDisplayActivity("Terms of travel");
        DisplayActivity display = launch(DisplayActivity.class, waitForStarted(DisplayActivity.class));
        assertEquals("Terms of travel", ((TextView) display.findViewById(R.id.display_text)).getText().toString());

        // With no page loaded, one back press finishes the activity, with no toast first as on the
        // main tabs.
        activity.onBackPressed(); // before any page has loaded
        assertTrue(activity.isFinishing());
    }

    /** Calls the bridge as the page does, from a thread with no Looper. */
    private void onBridgeThread(Runnable call) throws Exception {
        // join blocks until the call returns, so anything it posted to the main thread is queued
        // before the next wait.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    @Test
    public void bridgeDialsCallCenterLinksWeiboAndAsksLogin() throws Exception {
        CamonBridge bridge = open("usol/center");
        // From a thread with no Looper, a call with a number as its last argument must still bring
        // up the call-center confirmation.
        onBridgeThread(() -> bridge.callSNS("0", "", "", "", "0212345678"));
        clickOk(waitForDialog(), R.string.message_call_center);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // OK starts a dial intent whose data is the number with "tel:" in front.
        assertEquals("tel:0212345678", dial.getDataString());
        // An empty number also asks first, but OK then shows the receiver error toast.
        bridge.callSNS("0", "", "", "", "");
        clickOk(waitForDialog(), R.string.message_call_center);
        assertEquals(app.getString(R.string.message_receiver_error), ShadowToast.getTextOfLatestToast());
        onBridgeThread(() -> bridge.loginSNS(1));
        // Work posted by the call runs only when the looper is drained, so the toast is read after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.deving), ShadowToast.getTextOfLatestToast());

        bridge.loginSNS(3);
        // Type 3 answers the page by loading a javascript: URL that starts with
        // updateSnsAccount(3, and the wait holds until it has been loaded.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:updateSnsAccount(3, "));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app.getString(R.string.url_host, "usol/login"));
        clickOk(waitForDialog(), R.string.login_message);
        // The login screen must be started with from set to "WEB".
        assertEquals("WEB", waitForStarted(LoginActivity.class).getStringExtra("from"));
    }

    /** Chooses the camera or the gallery through the page's change-profile call. */
    private ShadowActivity.IntentForResult changeProfile(boolean camera) {
        // Both permissions are granted up front, so the change-profile call goes straight to the
        // camera or gallery intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("usol/profile").callChangeProfile(camera);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next pending start-for-result recorded on the activity's shadow.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Picks a gallery photo through the page's change-profile call and hands back its crop. */
    private void pickAndCropPhoto() {
        ShadowActivity.IntentForResult pick = changeProfile(false);
        ShadowActivity screen = shadowOf(activity);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with a content URI, which must lead to a crop request.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // 1003 is the request code the crop result has to come back with.
        assertEquals(1003, crop.requestCode);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The crop hands back an 8 by 8 bitmap in the "data" extra, which the activity is expected
        // to upload.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    @Test
    public void galleryPhotoIsCroppedAndUploadedAsAvatar() throws Exception {
        login("traveler@camon.test");
        pickAndCropPhoto();
        // The wait ends once member data has been set, after which the recorded upload request is
        // read.
        waitFor(() -> SettingData.getInstance().getMemberData() != null);
        Map<String, String> upload = server.requests(app.getString(R.string.api_avatar)).get(0);
        assertEquals(LoginPreference.getInstance(app).getAuthkey(), upload.get("authKey"));
        // For the file part the server records its file name rather than its bytes.
        assertEquals("profile.jpg", upload.get("avatarFile"));
        String avatarPath = SettingData.getInstance().getMemberData().getAvatarPath();
        assertNotNull(avatarPath);
        // The page reloads exactly once after the upload.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        ProfileImageView drawerAvatar = launch(MainActivity.class).findViewById(R.id.profile_image);
        // A new MainActivity must end up showing the avatar path stored after the upload.
        waitFor(() -> avatarPath.equals(drawerAvatar.getImageURL()));
    }

    @Test
    public void cameraPhotoGoesAsContentUriToCropAndUpload() throws Exception {
        login("traveler@camon.test");
        ShadowActivity.IntentForResult camera = changeProfile(true);
        ShadowActivity screen = shadowOf(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must be told to write to a content URI, not a file path.
        assertEquals("content", output.getScheme());
        // Writes a PNG to that URI as the camera would, so the crop has an image to read.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Camera results carry no data intent here; the activity has to rely on its own output
        // URI.
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(output, crop.intent.getData());
        // This crop result returns a URI rather than a bitmap, the second form the activity must
        // accept.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
        waitFor(() -> SettingData.getInstance().getMemberData() != null);
        assertEquals(LoginPreference.getInstance(app).getAuthkey(),
                server.requests(app.getString(R.string.api_avatar)).get(0).get("authKey"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void failedUploadShowsProfileErrorAndReloads() throws Exception {
        // With the server stopped, the upload fails, which must end in the profile error dialog
        // and one reload.
        server.stop();
        pickAndCropPhoto();
        clickOk(waitForDialog(), R.string.message_profile_error);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
