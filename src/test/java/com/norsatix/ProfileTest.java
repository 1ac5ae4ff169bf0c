/*
 * Exercises ProfileActivity under Robolectric against StubServer. Each test logs in as a fixture
 * user by id, reaches the profile through the main screen's account button and the Account row,
 * and waits until the email and every address row are bound. Tests then drive the edit, OTP,
 * password, address and sign-out dialogs. They check both the screen and the server's copy of the
 * user, read through user(id). Where a test counts requests, it clears the server's log first so
 * that only the step under test is counted. The private helpers read the address RecyclerView by
 * layout position, and they find, list and tap the items of a row's popup menu.
 */
package com.norsatix;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsatix.data.DBHelper;
import com.norsatix.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile of a logged-in user (account button, then Account): details, edit, new mobile
 * number, password, addresses, sign-out.
 */
public class ProfileTest extends AccountTestBase {

    @Test
    public void theProfileShowsTheUserAndTheirAddresses() {
        // User 7 has two addresses; openProfile returns only once both rows are laid out, so the
        // row lookups below do not return null.
        ProfileActivity profile = openProfile(7, 2);
        assertEquals("Pat Profile", text(profile, R.id.edtFirstName));
        assertEquals("pat@example.com", text(profile, R.id.edtEmail));
        assertEquals("5550000007", text(profile, R.id.edtPhoneNo));
        assertEquals("United States", text(profile, R.id.edtCountry));
        assertFalse(shown(profile.findViewById(R.id.llCompanyInformation)));
        assertTrue(shown(profile.findViewById(R.id.txtChangePassword)));
        assertEquals(Arrays.asList("12 Capitol Avenue", "3 Walnut Street"), addressLines(profile));
        View first = row(profile, 0);
        assertEquals("Floor 2", ((TextView) first.findViewById(R.id.txtAddressLine2)).getText().toString());
        assertEquals("Downtown", ((TextView) first.findViewById(R.id.txtArea)).getText().toString());
        assertEquals("Springfield", ((TextView) first.findViewById(R.id.txtCity)).getText().toString());
        assertEquals("Illinois", ((TextView) first.findViewById(R.id.txtState)).getText().toString());
    }

    @Test
    public void aCompanyUserSeesTheCompanyAndAFacebookUserHasNoPasswordToChange() {
        ProfileActivity cora = openProfile(9, 2);
        assertTrue(shown(cora.findViewById(R.id.llCompanyInformation)));
        assertEquals("Cora Ltd", text(cora, R.id.edtCompanyName));
        assertEquals("TIN-0009", text(cora, R.id.edtCompanyTinNo));
        assertEquals("5559990009", text(cora, R.id.edtCompanyPhoneNo));
        assertTrue(shown(row(cora, 0).findViewById(R.id.txtCompanyAdress)));
        assertEquals(Arrays.asList("Edit"), titles(menuOf(cora, 0)));
        assertEquals(Arrays.asList("Edit", "Delete"), titles(menuOf(cora, 1)));

        // Clearing the preferences drops Cora's session, so nothing of hers carries into the login
        // as user 5.
        prefs("SilverSpoon").edit().clear().commit();
        ProfileActivity fay = openProfile(5, 1);
        assertFalse(shown(fay.findViewById(R.id.txtChangePassword)));
    }

    @Test
    public void editProfileSavesTheNameAndReloads() {
        ProfileActivity profile = openProfile(10, 1);
        profile.findViewById(R.id.txtEditProfile).performClick();
        Dialog edit = dialogWith(R.id.edtFirstNameDialog);
        assertEquals("Eddie Edit", text(edit, R.id.edtFirstNameDialog));
        assertFalse(edit.findViewById(R.id.edtEmailDialog).isEnabled());
        type(edit, R.id.edtFirstNameDialog, "Edward Editor");
        edit.findViewById(R.id.btnEditDialog).performClick();

        // The profile reloads after the save, so its name field changing proves the round trip to
        // the server.
        idleUntil(() -> "Edward Editor".equals(text(profile, R.id.edtFirstName)));
        assertFalse(edit.isShowing());
        // The single name field is split at the space: "Edward Editor" is saved as FirstName
        // Edward and LastName Editor.
        assertEquals("Edward", user(10).optString("FirstName"));
        assertEquals("Editor", user(10).optString("LastName"));
        // CompanyName stays null for a user who never had a company, so the company section stays
        // hidden after the reload.
        assertTrue(user(10).isNull("CompanyName"));
        assertFalse(shown(profile.findViewById(R.id.llCompanyInformation)));
    }

    @Test
    public void aNewMobileNumberIsVerifiedByOtpThenSaved() {
        ProfileActivity profile = openProfile(11, 1);
        profile.findViewById(R.id.txtEditProfile).performClick();
        Dialog edit = dialogWith(R.id.edtPhoneNoDialog);
        type(edit, R.id.edtPhoneNoDialog, "5550000111");
        edit.findViewById(R.id.btnEditDialog).performClick();

        // A changed number is not saved directly: the server holds the pending number and an OTP
        // on the user, and the test types that OTP back.
        Dialog otp = dialogWith(R.id.edtOtp);
        assertEquals("5550000111", user(11).optString("OtpPhone"));
        type(otp, R.id.edtOtp, user(11).optString("Otp"));
        otp.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> "5550000111".equals(text(profile, R.id.edtPhoneNo)));
        assertFalse(otp.isShowing());
        assertFalse(edit.isShowing());
        assertEquals("5550000111", user(11).optString("Phone"));
    }

    @Test
    public void editProfileAndTheNewNumberRefuseMistakes() {
        ProfileActivity profile = openProfile(7, 2);
        profile.findViewById(R.id.txtEditProfile).performClick();
        Dialog edit = dialogWith(R.id.edtFirstNameDialog);
        // The log is cleared after the profile has loaded, so the count below sees only what this
        // invalid submit sends.
        StubServer.clearRequests();
        type(edit, R.id.edtFirstNameDialog, "");
        type(edit, R.id.edtPhoneNoDialog, "55500");
        edit.findViewById(R.id.btnEditDialog).performClick();
        assertEquals(profile.getString(R.string.empty_field), text(edit, R.id.txtErrorFirstNameDialog));
        // "55500" has five digits and is rejected together with the empty name.
        assertEquals("Phone No Must have 7 digits", text(edit, R.id.txtErrorPhoneNoDialog));
        assertTrue(edit.isShowing());
        // Idling lets any queued request run; zero requests afterwards shows that the checks
        // stopped the submit locally.
        idleAWhile();
        assertEquals(0, StubServer.requests().size());

        type(edit, R.id.edtFirstNameDialog, "Pat Profile");
        type(edit, R.id.edtPhoneNoDialog, "5550000777");
        edit.findViewById(R.id.btnEditDialog).performClick();
        Dialog otp = dialogWith(R.id.edtOtp);
        String sent = user(7).optString("Otp");
        // Whichever of the two codes differs from the one sent is typed, so the OTP is wrong
        // whatever the server issued.
        type(otp, R.id.edtOtp, sent.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> "Failed to verify OTP, Please Check your OTP!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(otp.isShowing());
        // The failed verification leaves the dialog open and the stored phone as it was.
        assertEquals("5550000007", user(7).optString("Phone"));
    }

    @Test
    public void changeThePassword() {
        ProfileActivity profile = openProfile(12, 1);
        profile.findViewById(R.id.txtChangePassword).performClick();
        Dialog password = dialogWith(R.id.edtOldPassword);
        type(password, R.id.edtOldPassword, "secret12");
        // The & and + in the new password check that it reaches the server unaltered.
        type(password, R.id.edtPasswordReg, "new&pass+12");
        type(password, R.id.edtConfirmPasswordReg, "new&pass+12");
        password.findViewById(R.id.btnReset).performClick();
        // The dialog closes on the click itself; the success toast comes only after the response,
        // hence the wait.
        assertFalse(password.isShowing());
        idleUntil(() -> "Password Reset Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new&pass+12", user(12).optString("Password"));
    }

    @Test
    public void thePasswordAndAddressDialogsRefuseMistakes() {
        ProfileActivity profile = openProfile(7, 2);
        profile.findViewById(R.id.txtChangePassword).performClick();
        Dialog password = dialogWith(R.id.edtOldPassword);
        type(password, R.id.edtOldPassword, "secret7");
        type(password, R.id.edtPasswordReg, "abc");
        type(password, R.id.edtConfirmPasswordReg, "abc");
        password.findViewById(R.id.btnReset).performClick();
        // Three characters is under the six-character minimum.
        assertEquals("Password must have 6 characters", text(password, R.id.txtErrorPasswordReg));
        type(password, R.id.edtPasswordReg, "newpass7");
        type(password, R.id.edtConfirmPasswordReg, "newpass8");
        password.findViewById(R.id.btnReset).performClick();
        assertEquals("Password didn't match", text(password, R.id.txtErrorConfirmPasswordReg));
        assertTrue(password.isShowing());
        // NEWPASS7 differs from newpass7 only in case and is refused too, as the unchanged stored
        // password shows after idling.
        type(password, R.id.edtConfirmPasswordReg, "NEWPASS7");
        password.findViewById(R.id.btnReset).performClick();
        idleAWhile();
        assertEquals("secret7", user(7).optString("Password"));
        // The new password field still holds newpass7, so once the confirmation matches again only
        // the old password is wrong, and the server refuses it with a toast.
        type(password, R.id.edtOldPassword, "wrong77");
        type(password, R.id.edtConfirmPasswordReg, "newpass7");
        password.findViewById(R.id.btnReset).performClick();
        idleUntil(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret7", user(7).optString("Password"));

        profile.findViewById(R.id.imgAddAddress).performClick();
        Dialog address = dialogWith(R.id.btnSaveAddressDialog);
        StubServer.clearRequests();
        // Submitting the empty address dialog flags the first line, the city and the area, and
        // sends no ManageFrontUserProfile request.
        address.findViewById(R.id.btnSaveAddressDialog).performClick();
        assertEquals(profile.getString(R.string.empty_field), text(address, R.id.txtErrorAddressOneDialog));
        assertEquals(profile.getString(R.string.city_required), text(address, R.id.txtErrorSpnCity));
        assertEquals(profile.getString(R.string.area_required), text(address, R.id.txtErrorSpnArea));
        assertTrue(address.isShowing());
        assertEquals(0, count("ManageFrontUserProfile"));
    }

    @Test
    public void aUserWithoutAnAddressMustAddOne() {
        // User 8 has no address, so the add-address dialog is already open when the profile is
        // ready, and it has no cancel button.
        ProfileActivity profile = openProfile(8, 0);
        Dialog address = dialogWith(R.id.btnSaveAddressDialog);
        assertFalse(shown(address.findViewById(R.id.btnCancelDialog)));
        // City position 2 and area position 1 are stored as CityId 2 and AreaId 21, as checked
        // below.
        chooseCityAndArea(address, 2, 1);
        type(address, R.id.edtAddressOneDialog, "8 Lake Lane");
        address.findViewById(R.id.btnSaveAddressDialog).performClick();

        idleUntil(() -> addressLines(profile).equals(Arrays.asList("8 Lake Lane")));
        assertFalse(address.isShowing());
        JSONObject saved = user(8).optJSONArray("Addresses").optJSONObject(0);
        assertEquals(2, saved.optInt("CityId"));
        assertEquals(21, saved.optInt("AreaId"));
    }

    @Test
    public void anAddressIsEditedAndAnotherDeletedFromTheirMenus() {
        ProfileActivity profile = openProfile(13, 2);
        tap(menuOf(profile, 0), "Edit");
        Dialog edit = dialogWith(R.id.btnSaveAddressDialog);
        Spinner area = (Spinner) edit.findViewById(R.id.spnArea);
        // The edit dialog is ready once its first line and the area spinner show the saved
        // address.
        idleUntil(() -> "13 Capitol Avenue".equals(text(edit, R.id.edtAddressOneDialog))
                && "Downtown".equals(area.getSelectedItem()));
        // The city's selection asks for its areas once more: the dialog is ready when no request is left.
        int seen;
        // seen is taken before each idle; the loop ends after an idle in which no new request
        // arrived.
        do {
            seen = com.norsatix.stub.StubServer.requests().size();
            idleAWhile();
        } while (seen != com.norsatix.stub.StubServer.requests().size());
        assertEquals("Springfield", ((Spinner) edit.findViewById(R.id.spnCity)).getSelectedItem());
        type(edit, R.id.edtAddressOneDialog, "13A Capitol Avenue");
        edit.findViewById(R.id.btnSaveAddressDialog).performClick();
        idleUntil(() -> addressLines(profile).equals(Arrays.asList("13A Capitol Avenue", "13 Walnut Street")));
        assertFalse(edit.isShowing());
        // The edit reaches the server: the first stored address now carries the new line.
        assertEquals("13A Capitol Avenue", addresses(13).optJSONObject(0).optString("Address1"));

        tap(menuOf(profile, 1), "Delete");
        Dialog confirm = dialogWith(R.id.message);
        assertEquals("Do You Really Want to Delete your Address?", text(confirm, R.id.message));
        // Only the confirmation's OK deletes; both the list and the server then drop to one
        // address.
        confirm.findViewById(R.id.btnOk).performClick();
        idleUntil(() -> addressLines(profile).equals(Arrays.asList("13A Capitol Avenue")));
        assertEquals(1, addresses(13).length());
        // With one address left, its menu loses Delete, as the first of Cora's rows did.
        assertEquals(Arrays.asList("Edit"), titles(menuOf(profile, 0)));
    }

    @Test
    public void signOutClearsTheSessionAndTheCartAndRestartsAtTheSplash() {
        // A cart line is stored first, so a total quantity of 0 after sign-out shows that the cart
        // was emptied.
        new DBHelper(RuntimeEnvironment.getApplication()).addQuantity(1, 10.0, 0);
        ProfileActivity profile = openProfile(7, 2);
        // The log is cleared here so that exactly one device-removal request is expected from the
        // sign-out.
        StubServer.clearRequests();
        profile.findViewById(R.id.btnSignOut).performClick();
        dialogWith(R.id.btn_signout).findViewById(R.id.btn_signout).performClick();

        // Sign-out restarts at the splash, which then opens the main screen again.
        SplashScreenActivity splash = waitForNext(profile, SplashScreenActivity.class);
        assertEquals(1, count("RemoveDeviceInfoOfFrontUser"));
        assertFalse(prefs("SilverSpoon").contains("stayloggedin"));
        assertFalse(prefs("SilverSpoon").contains("FrontUserId"));
        assertEquals(0, new DBHelper(RuntimeEnvironment.getApplication()).getTotalQuantity());
        MainActivityBottomNavigation main = waitForNext(splash, MainActivityBottomNavigation.class);
        // Once logged out, the account button leads to the login choice instead of the account
        // screen.
        main.findViewById(R.id.button).performClick();
        assertEquals(SelectLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged in as that user: account button, Account, and the profile with its addresses. */
    private static ProfileActivity openProfile(int frontUserId, int addresses) {
        loggedInAs(frontUserId);
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.button).performClick();
        UserProfileActivity account = next(main, UserProfileActivity.class);
        account.findViewById(R.id.relative_account).performClick();
        ProfileActivity profile = next(account, ProfileActivity.class);
        // The wait also requires no null line, because addressLines records null for a row not yet
        // laid out; callers then index rows freely.
        idleUntil(() -> text(profile, R.id.edtEmail).length() > 0 && addressLines(profile).size() == addresses
                && !addressLines(profile).contains(null));
        return profile;
    }

    private static RecyclerView addressList(ProfileActivity profile) {
        return (RecyclerView) profile.findViewById(R.id.profileRecycler);
    }

    private static View row(ProfileActivity profile, int position) {
        // findViewByPosition gives null for a position that is not laid out.
        return addressList(profile).getLayoutManager().findViewByPosition(position);
    }

    private static List<String> addressLines(ProfileActivity profile) {
        RecyclerView list = addressList(profile);
        List<String> lines = new ArrayList<>();
        // The adapter is absent until the data arrive, which reads as zero addresses.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            lines.add(row == null ? null : ((TextView) row.findViewById(R.id.txtAddressLine1)).getText().toString());
        }
        return lines;
    }

    /** Taps the row's menu icon: the popup's list of items (Edit, Delete). */
    private static ListView menuOf(ProfileActivity profile, int position) {
        // The row's imgDelete view is the menu icon; clicking it shows a PopupWindow, which the
        // application shadow records as the latest.
        row(profile, position).findViewById(R.id.imgDelete).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return listIn(popup.getContentView());
    }

    /**
     * Searches depth-first for the first ListView under the popup's content view, and returns null
     * if there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Titles are the string forms of the adapter items, such as Edit and Delete.
            titles.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        return titles;
    }

    /** Taps the menu item with that title. */
    private static void tap(ListView menu, String title) {
        // The title must be in the menu; its index feeds both a freshly built item view and the
        // click.
        int i = titles(menu).indexOf(title);
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
    }

    private static JSONArray addresses(int frontUserId) {
        return user(frontUserId).optJSONArray("Addresses");
    }

    /**
     * Looks up the dialog's city and area spinners and hands them, with the positions, to the
     * Spinner overload.
     */
    private static void chooseCityAndArea(Dialog screen, int cityPosition, int areaPosition) {
        chooseCityAndArea((Spinner) screen.findViewById(R.id.spnCity), (Spinner) screen.findViewById(R.id.spnArea),
                cityPosition, areaPosition);
    }
}
