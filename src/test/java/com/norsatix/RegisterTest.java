/*
 * Walks a new user through registration under Robolectric against the stub server, from the main
 * screen's account button through both sign-up screens to the OTP dialog. The tests check both the
 * screens and the server's record of the user. fillFirstStep and registerAddress chain the
 * screens, and callers must choose a city and area between them, because registerAddress only
 * types the address, ticks the terms and submits. Each OTP is taken from the server record that
 * userWithPhone returns. SMS delivery is simulated by broadcasting SMS_RECEIVED with a GSM PDU
 * built by deliverPdu and septets.
 */
package com.norsatix;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Telephony;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norsatix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration from the main screen's account button: the personal details, then the address
 * (by hand or from the GPS position), then the phone's OTP, typed or filled in from the SMS.
 */
public class RegisterTest extends AccountTestBase {

    @Test
    public void registerInTwoStepsVerifyThePhoneAndEndLoggedIn() {
        // The first step hands its fields to the second screen as intent extras, FirstName among
        // them.
        RegisterSecondActivity second = fillFirstStep("Rita", "rita@example.com", "5550000051");
        assertEquals("Rita", second.getIntent().getStringExtra("FirstName"));
        // Positions 1 and 2 end up stored as CityId 1 and AreaId 12 below, so a spinner position
        // is not the area's id.
        chooseCityAndArea(second, 1, 2);
        Dialog otp = registerAddress(second, "51 Walnut Street");

        // The record is fetched before verification and read again afterwards, so the later checks
        // rely on it reflecting the server's changes.
        JSONObject rita = userWithPhone("5550000051");
        assertFalse(rita.optBoolean("IsVerified"));
        // The correct code is read from the server record, not from an SMS.
        type(otp, R.id.edtOtp, rita.optString("Otp"));
        otp.findViewById(R.id.btnVerify).performClick();
        waitForNext(second, MainActivityBottomNavigation.class);
        assertTrue(rita.optBoolean("IsVerified"));
        assertEquals("rita@example.com", rita.optString("Email"));
        JSONObject address = rita.optJSONArray("Addresses").optJSONObject(0);
        assertEquals("51 Walnut Street", address.optString("Address1"));
        assertEquals(1, address.optInt("CityId"));
        assertEquals(12, address.optInt("AreaId"));
        // Verification logs the user in: the SilverSpoon preferences hold stayloggedin, the user
        // id as a long and the server's authentication key.
        assertTrue(prefs("SilverSpoon").getBoolean("stayloggedin", false));
        assertEquals(rita.optInt("FrontUserId"), prefs("SilverSpoon").getLong("FrontUserId", 0));
        assertEquals(rita.optString("AuthenticationKey"), prefs("SilverSpoon").getString("AuthenticationKey", null));
    }

    @Test
    public void theGpsButtonPicksTheCityAndAreaOfThePosition() {
        RegisterSecondActivity second = fillFirstStep("Gus", "gus@example.com", "5550000052");
        Spinner city = (Spinner) second.findViewById(R.id.spnCity);
        Spinner area = (Spinner) second.findViewById(R.id.spnArea);
        // Waits until the city spinner has more than one entry, that is, until the city list has
        // loaded.
        idleUntil(() -> city.getCount() > 1);
        // The fine-location permission, an enabled GPS provider and a simulated position are all
        // in place before the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.8019);
        here.setLongitude(-89.6439);
        LocationManager locations = (LocationManager) second.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        second.findViewById(R.id.btnGpsLocation).performClick();
        // The wait covers both the area list loading and a selection past position 0.
        idleUntil(() -> area.getCount() > 1 && area.getSelectedItemPosition() > 0);
        assertEquals("Springfield", city.getSelectedItem());
        assertEquals("Downtown", area.getSelectedItem());
        // The GPS path showed no toast, error or otherwise.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void bothStepsCheckTheirFieldsAndTheServerRefusesAPhoneItKnows() {
        RegisterActivity first = openRegister();
        // With every field empty, Next flags name, phone and password; email is not required, as
        // the empty email further down shows.
        first.findViewById(R.id.btnNext).performClick();
        assertEquals(first.getString(R.string.empty_field), text(first, R.id.txtErrorName));
        assertEquals(first.getString(R.string.empty_field), text(first, R.id.txtErrorPhoneNo));
        assertEquals(first.getString(R.string.empty_field), text(first, R.id.txtErrorPasswordReg));
        type(first, R.id.edtName, "Cas");
        // A six-digit number is rejected with the digit message and no screen starts; the
        // ten-digit number below passes.
        type(first, R.id.edtPhoneNo, "555000");
        type(first, R.id.edtPasswordReg, "secret");
        first.findViewById(R.id.btnNext).performClick();
        assertEquals("Phone number must have 7 digits", text(first, R.id.txtErrorPhoneNo));
        assertNull(shadowOf(first).getNextStartedActivity());
        type(first, R.id.edtPhoneNo, "5550000001");
        // An email without an @ fails as invalid_input, and Next again starts nothing.
        type(first, R.id.edtEmailReg, "cas.example.com");
        first.findViewById(R.id.btnNext).performClick();
        assertEquals(first.getString(R.string.invalid_input), text(first, R.id.txtErrorEmailReg));
        assertNull(shadowOf(first).getNextStartedActivity());

        // Clearing the email lets Next through.
        type(first, R.id.edtEmailReg, "");
        first.findViewById(R.id.btnNext).performClick();
        RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
        // Forgets earlier requests so that count() sees only what the register button sends.
        StubServer.clearRequests();
        second.findViewById(R.id.btnRegister).performClick();
        assertEquals(second.getString(R.string.empty_field), text(second, R.id.txtErrorAddressOne));
        assertEquals(second.getString(R.string.check_term_condition), text(second, R.id.txtErrorTermsConditions));
        assertEquals(second.getString(R.string.empty_field), text(second, R.id.txtErrorCity));
        // The empty second step shows its three errors without sending FrontUserRegistration.
        assertEquals(0, count("FrontUserRegistration"));

        chooseCityAndArea(second, 2, 1);
        type(second, R.id.edtAddressOne, "1 Lake Lane");
        // performClick toggles the checkbox, so it is clicked exactly once.
        second.findViewById(R.id.chkAcceptTermConditions).performClick();
        second.findViewById(R.id.btnRegister).performClick();
        // 5550000001 already belongs to a server user; the refusal arrives as a toast and the
        // existing record keeps its first name.
        idleUntil(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Casey", userWithPhone("5550000001").optString("FirstName"));
    }

    @Test
    public void aWrongOtpOffersResendAndTheResentOtpVerifies() {
        RegisterSecondActivity second = fillFirstStep("Wes", "wes@example.com", "5550000053");
        chooseCityAndArea(second, 1, 1);
        Dialog otp = registerAddress(second, "53 Capitol Avenue");
        JSONObject wes = userWithPhone("5550000053");
        String first = wes.optString("Otp");
        // Picks a code certain to differ from the real one: 222222 if the real code is 111111,
        // otherwise 111111.
        type(otp, R.id.edtOtp, first.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> text(otp, R.id.txtMsg).equals("Wrong OTP, Please Try Again"));
        // A wrong code shows the resend button and leaves the user unverified.
        assertTrue(shown(otp.findViewById(R.id.btnResend)));
        assertFalse(wes.optBoolean("IsVerified"));

        otp.findViewById(R.id.btnResend).performClick();
        idleUntil(() -> text(otp, R.id.txtMsg).equals("OTP Resend to your Device"));
        // The OTP is read from the record again after the resend, so it is the newly sent code.
        type(otp, R.id.edtOtp, wes.optString("Otp"));
        otp.findViewById(R.id.btnVerify).performClick();
        waitForNext(second, MainActivityBottomNavigation.class);
        assertTrue(wes.optBoolean("IsVerified"));
    }

    @Test
    public void anSmsFromTheRestaurantFillsTheOtpFieldOnScreen() {
        RegisterSecondActivity second = fillFirstStep("Sam", "sam@example.com", "5550000054");
        chooseCityAndArea(second, 1, 1);
        Dialog otp = registerAddress(second, "54 Capitol Avenue");
        JSONObject sam = userWithPhone("5550000054");
        String code = sam.optString("Otp");

        // A message from another sender, although it also holds a colon and digits, leaves the OTP
        // field empty.
        smsArrives("Mom", "Call me:555123 tonight");
        assertEquals("", text(otp, R.id.edtOtp));
        // The restaurant's sender with "Your OTP is:" followed by the code fills the field with no
        // typing.
        smsArrives("AD-ABGSSP", "Your OTP is:" + code);
        assertEquals(code, text(otp, R.id.edtOtp));
        otp.findViewById(R.id.btnVerify).performClick();
        MainActivityBottomNavigation main = waitForNext(second, MainActivityBottomNavigation.class);
        assertTrue(sam.optBoolean("IsVerified"));

        // Android ends the finished sign-up screen; Sam then changes the number in the profile.
        assertTrue(second.isFinishing());
        // Robolectric only marks the activity as finishing; this call runs its onDestroy, so the
        // sign-up screen is torn down as on a device before the profile steps.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(second);
        main.findViewById(R.id.button).performClick();
        UserProfileActivity account = next(main, UserProfileActivity.class);
        account.findViewById(R.id.relative_account).performClick();
        ProfileActivity profile = next(account, ProfileActivity.class);
        // Waits until the profile has loaded, shown by a non-empty email, before editing.
        idleUntil(() -> text(profile, R.id.edtEmail).length() > 0);
        profile.findViewById(R.id.txtEditProfile).performClick();
        Dialog edit = dialogWith(R.id.edtPhoneNoDialog);
        // A new number asks for a new OTP; the record now holds the code sent for it, and the SMS
        // fills the new dialog just as at sign-up.
        type(edit, R.id.edtPhoneNoDialog, "5550000055");
        edit.findViewById(R.id.btnEditDialog).performClick();
        Dialog newNumber = dialogWith(R.id.edtOtp);
        smsArrives("AD-ABGSSP", "Your OTP is:" + sam.optString("Otp"));
        assertEquals(sam.optString("Otp"), text(newNumber, R.id.edtOtp));
    }

    /**
     * Opens the first sign-up screen from a freshly started app: the account button, then
     * create-account on the login choice screen.
     */
    private static RegisterActivity openRegister() {
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.button).performClick();
        SelectLoginActivity select = next(main, SelectLoginActivity.class);
        select.findViewById(R.id.btnAppCreateAccount).performClick();
        return next(select, RegisterActivity.class);
    }

    /**
     * Fills every first-step field, with a fixed last name and password, and returns the second
     * screen that Next starts.
     */
    private static RegisterSecondActivity fillFirstStep(String firstName, String email, String phone) {
        RegisterActivity first = openRegister();
        type(first, R.id.edtName, firstName);
        type(first, R.id.edtLastName, "Newcomer");
        type(first, R.id.edtEmailReg, email);
        type(first, R.id.edtPhoneNo, phone);
        type(first, R.id.edtPasswordReg, "secret99");
        first.findViewById(R.id.btnNext).performClick();
        return next(first, RegisterSecondActivity.class);
    }

    /**
     * Returns the OTP dialog that a successful registration opens; the city and area must already
     * be chosen.
     */
    private static Dialog registerAddress(RegisterSecondActivity second, String address) {
        type(second, R.id.edtAddressOne, address);
        second.findViewById(R.id.chkAcceptTermConditions).performClick();
        second.findViewById(R.id.btnRegister).performClick();
        return dialogWith(R.id.edtOtp);
    }

    /** The phone receives an SMS (the SMS_RECEIVED broadcast with its PDU). */
    private static void smsArrives(String sender, String body) {
        // The pdus array of one PDU and the "3gpp" format are the extras of a real SMS_RECEIVED
        // broadcast, from which receivers rebuild the message.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu(sender, body)}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Lets the app's receivers run before the caller checks the field.
        idleAWhile();
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, in the 7-bit default alphabet. */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                               // no service centre address
        pdu.write(0x04);                               // SMS-DELIVER
        // The address length counts semi-octets of the packed sender: "AD-ABGSSP" has 9 septets,
        // 63 bits, so (63 + 3) / 4 = 16, matching the 8 octets that septets() returns.
        pdu.write((sender.length() * 7 + 3) / 4);      // sender length in semi-octets
        pdu.write(0xD0);                               // alphanumeric sender
        byte[] from = septets(sender);
        pdu.write(from, 0, from.length);
        pdu.write(0x00);                               // protocol identifier
        pdu.write(0x00);                               // 7-bit default alphabet
        // The seven-octet service centre time stamp that the format requires after the coding
        // scheme.
        byte[] time = {0x52, 0x21, (byte) 0x81, 0x11, 0x00, 0x00, 0x00};
        pdu.write(time, 0, time.length);
        // With the 7-bit alphabet the user data length counts septets, that is characters, not
        // octets.
        pdu.write(body.length());
        byte[] text = septets(body);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Packs letters, digits, space and ':' (the same codes in GSM's default alphabet) as septets. */
    private static byte[] septets(String s) {
        // Seven bits per character, rounded up to whole bytes: 9 characters take (63 + 7) / 8 = 8
        // bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            // Only the low 7 bits are kept; characters outside the listed set are not mapped to
            // GSM codes.
            int c = s.charAt(i) & 0x7f;
            int bit = i * 7;
            // The septet's low bits go into the byte holding its bit offset; the byte cast drops
            // whatever overflows it.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A septet that starts at bit 2 or later of its byte spills over, and its remaining
            // bits go to the next byte. For example, i = 1 starts at bit 7: its lowest bit lands
            // at the top of byte 0 and the other six, c >> 1, at the bottom of byte 1.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }

    private static void chooseCityAndArea(RegisterSecondActivity screen, int cityPosition, int areaPosition) {
        // Hands the two spinners to AccountTestBase's helper.
        chooseCityAndArea((Spinner) screen.findViewById(R.id.spnCity), (Spinner) screen.findViewById(R.id.spnArea),
                cityPosition, areaPosition);
    }
}
