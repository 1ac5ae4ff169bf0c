/*
 * Walks the app's email-and-password login from the main screen's account button through
 * LoginActivity. It checks the stored session, the fields' client-side validation, the role dialog
 * for an account that also has an admin id, the OTP verification of an unverified account and the
 * forgot-password dialog. openLogin navigates from the main screen through SelectLoginActivity to
 * LoginActivity, and logIn fills and submits the form on top of it. Results are read from the
 * SilverSpoon preferences, the server's user records and, after StubServer.clearRequests, the
 * count of requests the server got.
 */
package com.norsatix;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;
import com.norsatix.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in from the main screen's account button: email or phone and password, the role of a user
 * who is also an admin, the OTP of an unverified account, forgotten password.
 */
public class LoginTest extends AccountTestBase {

    @After
    public void dropOrders() {
        // Removes the one order placed by the OTP test.
        Orders.remove(9141, 9141);
    }

    @Test
    public void logInWithEmailFillsTheSessionAndReopensTheMainScreenLoggedIn() {
        LoginActivity login = openLogin();
        type(login, R.id.edtEmail, "casey@example.com");
        type(login, R.id.edtPassword, "secret1");
        // A verified account with the right password goes straight back to the main screen, which
        // now has the user's id, key, name and phone stored.
        login.findViewById(R.id.btnLogin).performClick();

        MainActivityBottomNavigation main = waitForNext(login, MainActivityBottomNavigation.class);
        SharedPreferences session = prefs("SilverSpoon");
        assertTrue(session.getBoolean("stayloggedin", false));
        assertEquals(1, session.getLong("FrontUserId", 0));
        assertEquals("key-casey", session.getString("AuthenticationKey", null));
        assertEquals("Casey", session.getString("FirstName", null));
        assertEquals("5550000001", session.getString("Phone", null));
        // With the session stored, the account button opens the profile instead of the login
        // choice.
        main.findViewById(R.id.button).performClick();
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsAndThePasswordThenLogsInByPhone() {
        LoginActivity login = openLogin();
        // Clearing the request log lets the final count show exactly how many login requests
        // reached the server.
        StubServer.clearRequests();
        // Both fields are empty, so each gets the empty-field error and no request is sent.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.empty_field), text(login, R.id.txtErrorEmail));
        assertEquals(login.getString(R.string.empty_field), text(login, R.id.txtErrorPassword));

        type(login, R.id.edtEmail, "casey@example");
        type(login, R.id.edtPassword, "sec1");
        // An address with no dot after the @ and a four-character password both fail on the
        // client.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.invalid_input), text(login, R.id.txtErrorEmail));
        assertEquals(login.getString(R.string.password_must_have_6_characters), text(login, R.id.txtErrorPassword));

        type(login, R.id.edtEmail, "casey@example.com");
        // The server refuses this password, so it was not cut at the & into the correct one, and
        // the session stays logged out.
        type(login, R.id.edtPassword, "secret1&x=1");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs("SilverSpoon").getBoolean("stayloggedin", false));

        // In phone mode the phone error is shown in txtErrorEmail, and a six-digit number is
        // refused.
        login.findViewById(R.id.rbPhone).performClick();
        type(login, R.id.edtPhoneNo, "555000");
        type(login, R.id.edtPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.phone_must_have_7_digits), text(login, R.id.txtErrorEmail));

        type(login, R.id.edtPhoneNo, "5550000001");
        login.findViewById(R.id.btnLogin).performClick();
        waitForNext(login, MainActivityBottomNavigation.class);
        assertEquals(1, prefs("SilverSpoon").getLong("FrontUserId", 0));
        // Exactly two requests reached the server: the refused email attempt and the phone login;
        // the client-side failures sent none.
        assertEquals(2, count("AuthenticateFrontUser"));
    }

    @Test
    public void aUserWhoIsAlsoAnAdminPicksTheRole() {
        LoginActivity login = logIn("bo@example.com", "secret2");
        // This account can also act as admin, so a role dialog appears after login.
        Dialog roles = dialogWith(R.id.admin);
        roles.findViewById(R.id.admin).performClick();
        roles.findViewById(R.id.btnOkDialog).performClick();
        waitForNext(login, MainActivityBottomNavigation.class);
        assertTrue(prefs("SilverSpoon").getBoolean("stayloggedin", false));
        assertTrue(prefs("SilverSpoon").getBoolean("isAdmin", false));
        // Choosing admin stores isAdmin and FrontUserId 102 instead of the user id 2, and still
        // records DeviceType 1 on the user.
        assertEquals(102, prefs("SilverSpoon").getLong("FrontUserId", 0));
        assertEquals("1", user(2).optString("DeviceType"));

        // Clearing the preferences logs out, so the second login shows the role dialog again.
        prefs("SilverSpoon").edit().clear().commit();
        login = logIn("bo@example.com", "secret2");
        roles = dialogWith(R.id.user);
        // Confirming without changing the choice logs in as the plain user: isAdmin stays false
        // and FrontUserId is 2.
        roles.findViewById(R.id.btnOkDialog).performClick();
        waitForNext(login, MainActivityBottomNavigation.class);
        assertTrue(prefs("SilverSpoon").getBoolean("stayloggedin", false));
        assertFalse(prefs("SilverSpoon").getBoolean("isAdmin", false));
        assertEquals(2, prefs("SilverSpoon").getLong("FrontUserId", 0));
    }

    @Test
    public void anUnverifiedAccountVerifiesItsPhoneByOtpAndSeesItsOrders() throws Exception {
        LoginActivity login = logIn("uma@example.com", "secret4");
        Dialog sendOtp = dialogWith(R.id.edtPhoneNoDialog);
        // An unverified account gets the OTP dialog with its email locked and its phone prefilled
        // from the account.
        assertEquals("uma@example.com", text(sendOtp, R.id.edtEmailDialog));
        assertFalse(sendOtp.findViewById(R.id.edtEmailDialog).isEnabled());
        assertEquals("5550000004", text(sendOtp, R.id.edtPhoneNoDialog));
        sendOtp.findViewById(R.id.btnOkDialog).performClick();

        VerifyResendActivity verify = waitForNext(login, VerifyResendActivity.class);
        // The OTP is read from user 4's server record.
        type(verify, R.id.edtOTP, user(4).optString("Otp"));
        verify.findViewById(R.id.btnVerify).performClick();
        MainActivityBottomNavigation main = waitForNext(verify, MainActivityBottomNavigation.class);
        assertTrue(user(4).optBoolean("IsVerified"));
        assertTrue(prefs("SilverSpoon").getBoolean("stayloggedin", false));
        assertEquals(4, prefs("SilverSpoon").getLong("FrontUserId", 0));
        assertEquals("Uma", prefs("SilverSpoon").getString("FirstName", null));

        // An order for customer 4 placed after verification must appear in My Orders under its id.
        Orders.place(9141, 4, 0, 1);
        main.findViewById(R.id.button).performClick();
        UserProfileActivity account = next(main, UserProfileActivity.class);
        account.findViewById(R.id.relative_order).performClick();
        RecyclerView list = (RecyclerView) next(account, MyOrderActivity.class).findViewById(R.id.recyclerview);
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9141") != null);
    }

    @Test
    public void theOtpStepRefusesAShortPhoneAndAWrongOtpAndResendsAfterTheCountdown() {
        LoginActivity login = logIn("ulla@example.com", "secret15");
        Dialog sendOtp = dialogWith(R.id.edtPhoneNoDialog);
        type(sendOtp, R.id.edtPhoneNoDialog, "55500");
        sendOtp.findViewById(R.id.btnOkDialog).performClick();
        assertEquals("Phone No Must have 7 digits", text(sendOtp, R.id.txtErrorPhoneNoDIalog));
        // A short phone is refused before any OTP is created on the server.
        assertFalse(user(15).has("Otp"));
        type(sendOtp, R.id.edtPhoneNoDialog, "5550000015");
        sendOtp.findViewById(R.id.btnOkDialog).performClick();

        VerifyResendActivity verify = waitForNext(login, VerifyResendActivity.class);
        String first = user(15).optString("Otp");
        // Types whichever of two six-digit codes differs from the real one, so the OTP is wrong in
        // every case.
        type(verify, R.id.edtOTP, first.equals("111111") ? "222222" : "111111");
        verify.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> "Wrong OTP, Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user(15).optBoolean("IsVerified"));

        verify.findViewById(R.id.txtResendOtp).performClick();
        // Tapping resend during the countdown changes nothing: the stored OTP is the same.
        assertEquals(first, user(15).optString("Otp"));
        // Leaving the screen and coming back keeps the time that was left.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(verify);
        android.callActivityOnStop(verify);
        android.callActivityOnRestart(verify);
        android.callActivityOnStart(verify);
        android.callActivityOnResume(verify);
        // Advancing the main looper two minutes lets the countdown end; the link then reads Resend
        // OTP, and resending shows the toast and leaves a nonempty OTP.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("Resend OTP", text(verify, R.id.txtResendOtp));
        verify.findViewById(R.id.txtResendOtp).performClick();
        idleUntil(() -> "OTP Resend to your Device".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("", user(15).optString("Otp"));
        type(verify, R.id.edtOTP, user(15).optString("Otp"));
        verify.findViewById(R.id.btnVerify).performClick();
        waitForNext(verify, MainActivityBottomNavigation.class);
        assertTrue(user(15).optBoolean("IsVerified"));
    }

    @Test
    public void forgotPasswordMailsARegisteredAddress() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Dialog forgot = dialogWith(R.id.edtForgotEmail);
        type(forgot, R.id.edtForgotEmail, "casey@example.com");
        forgot.findViewById(R.id.btnSendMail).performClick();
        // The dialog closes as soon as a well-formed address is sent, before the server answers.
        assertFalse(forgot.isShowing());
        idleUntil(() -> "Mail has been sent to your email address".equals(ShadowToast.getTextOfLatestToast()));
        // A sent mail leaves a PasswordResetToken on the user's record.
        assertTrue(user(1).has("PasswordResetToken"));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndTheServerRefusesAnUnknownOne() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Dialog forgot = dialogWith(R.id.edtForgotEmail);
        StubServer.clearRequests();
        type(forgot, R.id.edtForgotEmail, "casey.example.com");
        forgot.findViewById(R.id.btnSendMail).performClick();
        // A malformed address keeps the dialog open and sends no ForgotPasswordUserFront request.
        assertTrue(forgot.isShowing());
        assertEquals(login.getString(R.string.invalid_input), text(forgot, R.id.txtErrorForgotEmail));
        assertEquals(0, count("ForgotPasswordUserFront"));

        type(forgot, R.id.edtForgotEmail, "nobody@example.com");
        forgot.findViewById(R.id.btnSendMail).performClick();
        idleUntil(() -> "This email address is not registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Goes from the main screen's account button to the app-login choice, so the user must be
     * logged out when it is called.
     */
    private static LoginActivity openLogin() {
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.button).performClick();
        SelectLoginActivity select = next(main, SelectLoginActivity.class);
        select.findViewById(R.id.btnAppLogin).performClick();
        return next(select, LoginActivity.class);
    }

    /**
     * Only submits the form; each test then waits for whatever screen or dialog that account leads
     * to.
     */
    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }
}
