/*
 * Drives Facebook sign-in end to end through the app's login screens, feeding the Facebook SDK the
 * results its service would produce. facebookLogsIn answers the SDK's login activity-for-result
 * with a token built by the SDK's own LoginClient.Result factory. graphAnswersMe then finds the
 * app's pending /me Graph request among facebookTasks and runs its callbacks on a JSON body, so
 * within a test the two are called in that order. The tests check the session preferences, the
 * server's user records and the local cart: a known user logs straight in, an unverified or new
 * one passes an OTP step, and a cancel or refused details keep the cart.
 */
package com.norsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.norsatix.data.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook sign-in with the real SDK. Facebook's part is handed over as its service would give it:
 * the login dialog's result to the activity that started it, and the Graph /me answer to the
 * request the app made (the SDK's Graph address is https://graph.facebook.com, which no setting
 * turns into the stand-in's). The app's own calls then go to the stand-in.
 */
public class FacebookLoginTest extends AccountTestBase {

    @Test
    public void aKnownFacebookUserLogsIn() {
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.button).performClick();
        SelectLoginActivity select = next(main, SelectLoginActivity.class);
        // The login result is delivered first because the /me request that graphAnswersMe answers
        // is made by the app only after it holds the token; meRequest fails when no such request
        // is held.
        facebookLogsIn(select, "10001");
        graphAnswersMe("{\"id\":\"10001\",\"first_name\":\"Fay\",\"last_name\":\"Facebook\",\"email\":\"fay@example.com\"}");

        waitForNext(select, MainActivityBottomNavigation.class);
        // After a Facebook login both stayloggedin and facebookstayloggedin must be true, and
        // FrontUserId and the key come from the server's record for user 5.
        assertTrue(prefs("SilverSpoon").getBoolean("stayloggedin", false));
        assertTrue(prefs("SilverSpoon").getBoolean("facebookstayloggedin", false));
        assertEquals(5, prefs("SilverSpoon").getLong("FrontUserId", 0));
        assertEquals("key-fay", prefs("SilverSpoon").getString("AuthenticationKey", null));
        assertEquals("1", user(5).optString("DeviceType"));
    }

    @Test
    public void anUnverifiedFacebookUserVerifiesItsPhoneFromTheCartAndKeepsTheCart() {
        SelectLoginActivity select = openLoginFromCart();
        facebookLogsIn(select, "10002");
        // This /me answer carries no email, so the dialog that follows needs one typed before the
        // OTP can be sent.
        graphAnswersMe("{\"id\":\"10002\",\"first_name\":\"Vic\",\"last_name\":\"Pending\"}");

        // For an account the server already has, the dialog's button reads Send OTP and the phone
        // is prefilled from the account; a new user instead gets an Ok button and an empty phone,
        // as in the next test.
        Dialog sendOtp = dialogWith(R.id.edtPhoneNoDialog);
        assertEquals("Send OTP", text(sendOtp, R.id.btnOkDialog));
        assertEquals("5550000006", text(sendOtp, R.id.edtPhoneNoDialog));
        type(sendOtp, R.id.edtEmailDialog, "vic@example.com");
        sendOtp.findViewById(R.id.btnOkDialog).performClick();

        VerifyResendActivity verify = waitForNext(select, VerifyResendActivity.class);
        // The OTP is read from user 6's server record, so the test can type the exact code that
        // was generated.
        type(verify, R.id.edtOTP, user(6).optString("Otp"));
        verify.findViewById(R.id.btnVerify).performClick();
        waitForNext(verify, MainActivityBottomNavigation.class);
        assertTrue(user(6).optBoolean("IsVerified"));
        assertTrue(prefs("SilverSpoon").getBoolean("facebookstayloggedin", false));
        assertEquals(6, prefs("SilverSpoon").getLong("FrontUserId", 0));
        assertEquals(user(6).optString("AuthenticationKey"), prefs("SilverSpoon").getString("AuthenticationKey", null));
        // The two items that openLoginFromCart put in the local cart must still be there after the
        // verification round trip.
        assertEquals(2, new DBHelper(RuntimeEnvironment.getApplication()).getTotalQuantity());
    }

    @Test
    public void aNewFacebookUserRegistersFromTheCartVerifiesItsPhoneAndKeepsTheCart() {
        SelectLoginActivity select = openLoginFromCart();
        facebookLogsIn(select, "10077");
        // This Facebook id is unknown to the server, so the app takes the registration path: the
        // dialog is prefilled with the email from Graph and waits for a phone number.
        graphAnswersMe("{\"id\":\"10077\",\"first_name\":\"Nina\",\"last_name\":\"New\",\"email\":\"nina@example.com\"}");

        Dialog details = dialogWith(R.id.edtPhoneNoDialog);
        assertEquals("Ok", text(details, R.id.btnOkDialog));
        assertEquals("nina@example.com", text(details, R.id.edtEmailDialog));
        type(details, R.id.edtPhoneNoDialog, "5550000077");
        details.findViewById(R.id.btnOkDialog).performClick();

        // A new user is sent to FBVerifyResendFragmentActivity rather than VerifyResendActivity,
        // and the record the server created is looked up by the phone typed above.
        FBVerifyResendFragmentActivity verify = waitForNext(select, FBVerifyResendFragmentActivity.class);
        JSONObject nina = userWithPhone("5550000077");
        // The authentication key is already stored right after registration, before the OTP is
        // verified.
        assertEquals(nina.optString("AuthenticationKey"), prefs("SilverSpoon").getString("AuthenticationKey", null));
        type(verify, R.id.edtOTP, nina.optString("Otp"));
        verify.findViewById(R.id.btnVerify).performClick();
        waitForNext(verify, MainActivityBottomNavigation.class);
        assertTrue(nina.optBoolean("IsVerified"));
        // Registration links the Facebook id from the token to the new record.
        assertEquals("10077", nina.optString("FacebookId"));
        assertTrue(prefs("SilverSpoon").getBoolean("stayloggedin", false));
        assertTrue(prefs("SilverSpoon").getBoolean("facebookstayloggedin", false));
        assertEquals(nina.optInt("FrontUserId"), prefs("SilverSpoon").getLong("FrontUserId", 0));
        assertEquals(2, new DBHelper(RuntimeEnvironment.getApplication()).getTotalQuantity());
    }

    @Test
    public void aCancelledLoginOrRefusedDetailsLeaveTheUserLoggedOutWithTheCart() {
        SelectLoginActivity select = openLoginFromCart();
        select.findViewById(R.id.btnFacebookLogin).performClick();
        ShadowActivity.IntentForResult dialog = facebookDialog(select);
        // Answering the dialog with RESULT_CANCELED and no data makes the SDK report a cancel,
        // which the app shows as this toast.
        shadowOf(select).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Login attempt cancelled.", ShadowToast.getTextOfLatestToast());

        // A second attempt in the same activity still works after the cancel.
        facebookLogsIn(select, "10088");
        graphAnswersMe("{\"id\":\"10088\",\"first_name\":\"Otto\",\"last_name\":\"Other\"}");
        Dialog details = dialogWith(R.id.edtPhoneNoDialog);
        // The dialog validates in order: an empty email, then an address with no dot after the @
        // as invalid input, then a six-digit phone against the seven-digit rule, and only then
        // asks the server.
        details.findViewById(R.id.btnOkDialog).performClick();
        assertEquals(select.getString(R.string.empty_field), text(details, R.id.txtErrorEmailDialog));
        type(details, R.id.edtEmailDialog, "otto@example");
        details.findViewById(R.id.btnOkDialog).performClick();
        assertEquals(select.getString(R.string.invalid_input), text(details, R.id.txtErrorEmailDialog));
        type(details, R.id.edtEmailDialog, "otto@example.com");
        type(details, R.id.edtPhoneNoDialog, "555000");
        details.findViewById(R.id.btnOkDialog).performClick();
        assertEquals("Phone No Must have 7 digits", text(details, R.id.txtErrorPhoneNoDIalog));
        type(details, R.id.edtPhoneNoDialog, "5550000001");
        details.findViewById(R.id.btnOkDialog).performClick();
        // 5550000001 belongs to an existing account, so the server refuses the registration and
        // the refusal arrives as a toast.
        idleUntil(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));

        // Cancel restarts SelectLoginActivity with SkipLogin 1 and isFromCart true, leaving the
        // user logged out and the two cart items in place.
        details.findViewById(R.id.btnCancelDialog).performClick();
        Intent again = shadowOf(select).getNextStartedActivity();
        assertEquals(SelectLoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("SkipLogin", 0));
        assertTrue(again.getBooleanExtra("isFromCart", false));
        assertFalse(prefs("SilverSpoon").getBoolean("stayloggedin", false));
        assertEquals(2, new DBHelper(RuntimeEnvironment.getApplication()).getTotalQuantity());
    }

    /** A guest with two items in the cart goes to check out and is asked to log in. */
    private static SelectLoginActivity openLoginFromCart() {
        // The items are added before the app starts so the basket tab has something to check out;
        // the tests later expect getTotalQuantity to still return 2.
        new DBHelper(RuntimeEnvironment.getApplication()).addQuantity(2, 20.0, 0);
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.navigation_basket).performClick();
        // Idles so the basket fragment is attached before its checkout button is looked up.
        idleAWhile();
        main.findViewById(R.id.btnGoToCheckOut).performClick();
        // Checking out as a guest raises a dialog, and its OK button leads to the login choice.
        dialogWith(R.id.btnOkDialog).findViewById(R.id.btnOkDialog).performClick();
        SelectLoginActivity select = next(main, SelectLoginActivity.class);
        // This extra is what makes a cancelled details dialog return to the login choice with
        // isFromCart still set.
        assertTrue(select.getIntent().getBooleanExtra("isFromCart", false));
        return select;
    }

    /** The user taps the Facebook button: the SDK opens Facebook's login dialog for a result. */
    private static ShadowActivity.IntentForResult facebookDialog(SelectLoginActivity select) {
        select.findViewById(R.id.btnFacebookLogin).performClick();
        // The IntentForResult is kept because receiveResult needs that same intent to route the
        // answer back to the activity.
        ShadowActivity.IntentForResult dialog = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
        // Taking the intent from the plain started-activity queue as well keeps it from being
        // returned by a later lookup of the next screen.
        assertEquals(dialog.intent, shadowOf(select).getNextStartedActivity());
        return dialog;
    }

    /**
     * The user taps the Facebook button and accepts in Facebook's login dialog, which gives the
     * app a token for that Facebook user, as FacebookActivity returns it.
     */
    private static void facebookLogsIn(SelectLoginActivity select, String facebookUserId) {
        ShadowActivity.IntentForResult dialog = facebookDialog(select);
        try {
            // The SDK stores its LoginClient.Request in this bundle, and the result must be built
            // for that same request object.
            Parcelable request = dialog.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            // The token's user id is the given Facebook user id and its only permission is email;
            // the five remaining constructor fields are null.
            AccessToken token = new AccessToken("token-" + facebookUserId, FacebookSdk.getApplicationId(),
                    facebookUserId, Collections.singleton("email"), null, null, null, null, null);
            // createTokenResult is reached by reflection with access forced, and is called
            // statically with the request and the token.
            Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            tokenResult.setAccessible(true);
            // The result goes under the extra key the SDK's login fragment reads, as
            // FacebookActivity would return it.
            Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                    (Parcelable) tokenResult.invoke(null, request, token));
            shadowOf(select).receiveResult(dialog.intent, Activity.RESULT_OK, result);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure is turned into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Graph's answer to the app's /me request, read by the SDK as it reads a network answer. */
    private void graphAnswersMe(String json) {
        try {
            GraphRequestBatch batch = meRequest();
            // createResponsesFromString parses the body into responses for the batch's requests
            // without a connection, the same parsing used on a network reply.
            Method read = GraphResponse.class.getDeclaredMethod("createResponsesFromString",
                    String.class, HttpURLConnection.class, GraphRequestBatch.class);
            read.setAccessible(true);
            // runCallbacks then hands those responses to the batch's request callbacks, which is
            // where the app's /me handler runs.
            Method run = GraphRequest.class.getDeclaredMethod("runCallbacks", GraphRequestBatch.class, List.class);
            run.setAccessible(true);
            // Both methods are static, hence the null receivers; the parsed list is passed
            // straight to runCallbacks.
            run.invoke(null, batch, read.invoke(null, json, null, batch));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's /me request (fields with the email) among the SDK's held background tasks. */
    private GraphRequestBatch meRequest() throws ReflectiveOperationException {
        // Walks facebookTasks from the last entry back, so the most recently held matching request
        // is found first.
        for (int i = facebookTasks.size() - 1; i >= 0; i--) {
            for (Field f : facebookTasks.get(i).getClass().getDeclaredFields()) {
                // Held entries are not the tasks themselves: the GraphRequestAsyncTask sits in one
                // of their AsyncTask-typed fields.
                if (AsyncTask.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object task = f.get(facebookTasks.get(i));
                    if (task instanceof GraphRequestAsyncTask) {
                        Field requests = GraphRequestAsyncTask.class.getDeclaredField("requests");
                        requests.setAccessible(true);
                        GraphRequestBatch batch = (GraphRequestBatch) requests.get(task);
                        // Only the batch's first request is inspected; a /me request whose fields
                        // parameter includes email is taken as the app's profile request.
                        GraphRequest request = batch.get(0);
                        if ("me".equals(request.getGraphPath())
                                && request.getParameters().getString("fields", "").contains("email")) {
                            // The matched entry is removed, so a later call will not answer the
                            // same request twice.
                            facebookTasks.remove(i);
                            return batch;
                        }
                    }
                }
            }
        }
        throw new AssertionError("the app made no /me request");
    }
}
