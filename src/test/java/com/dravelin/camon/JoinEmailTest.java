/*
 * Tests the email sign-up form. join fills the email, email confirmation, password and password
 * confirmation fields and presses OK. It then waits until a different alert dialog becomes the
 * latest one and returns it. The first test shows each local check yields its own message and that
 * no join request reaches the test server. The second test joins once, follows the success dialog
 * to email login, then joins again with the same address and gets the server's refusal.
 */
package com.dravelin.camon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dravelin.camon.activity.JoinEmailActivity;
import com.dravelin.camon.activity.LoginEmailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class JoinEmailTest extends AppTestCase {

    private AlertDialog join(JoinEmailActivity activity, String email, String emailAgain, String password, String passwordAgain)
            throws Exception {
        // The latest dialog is remembered before clicking so a new one is detected by identity;
        // comparing messages would miss two calls in a row that show the same text.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_email_confirm)).setText(emailAgain);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_password_confirm)).setText(passwordAgain);
        activity.findViewById(R.id.btn_join_email_ok).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void fieldChecksStopBeforeSending() throws Exception {
        JoinEmailActivity activity = launch(JoinEmailActivity.class);
        // Each case passes the earlier checks and breaks the next one: the address has no domain
        // suffix, then the two addresses differ, then the passwords differ, then the password is
        // too short.
        assertEquals(app.getString(R.string.join_email_not_valid),
                dialogMessage(join(activity, "new@camon", "new@camon", "secret1", "secret1")));
        assertEquals(app.getString(R.string.join_email_not_equal),
                dialogMessage(join(activity, "new@camon.test", "new2@camon.test", "secret1", "secret1")));
        // The upper-case confirmation passes the email comparison, so that comparison ignores case
        // and the failure comes from "secret1" versus "secret2".
        assertEquals(app.getString(R.string.join_password_not_equal),
                dialogMessage(join(activity, "new@camon.test", "NEW@camon.test", "secret1", "secret2")));
        // Five characters are rejected as too short, while the seven-character passwords above get
        // past this check.
        assertEquals(app.getString(R.string.join_password_not_size),
                dialogMessage(join(activity, "new@camon.test", "new@camon.test", "12345", "12345")));
        // Zero join requests shows that all four checks run before anything is sent.
        assertEquals(0, server.requests(app.getString(R.string.api_join_email)).size());
    }

    @Test
    public void newEmailJoinsThenSameEmailIsRefused() throws Exception {
        JoinEmailActivity activity = launch(JoinEmailActivity.class);
        AlertDialog success = join(activity, "new@camon.test", "new@camon.test", "secret1", "secret1");
        // The server records each request's parameters, and the email is sent under "id".
        assertEquals("new@camon.test", server.requests(app.getString(R.string.api_join_email)).get(0).get("id"));
        assertEquals(app.getString(R.string.join_success_message), dialogMessage(success));
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitForStarted(LoginEmailActivity.class));
        assertTrue(activity.isFinishing());

        // A new activity is launched because the success path finished the first one; the refusal
        // text comes from the server, not from a string resource.
        AlertDialog refused = join(launch(JoinEmailActivity.class), "new@camon.test", "new@camon.test", "secret1", "secret1");
        assertEquals("This email is already joined.", dialogMessage(refused));
        // Two requests confirm the refused join still reached the server, unlike the local
        // failures.
        assertEquals(2, server.requests(app.getString(R.string.api_join_email)).size());
    }
}
