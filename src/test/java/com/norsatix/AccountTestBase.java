package com.norsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;
import com.norsatix.stub.Request;
import com.norsatix.stub.State;
import com.norsatix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, registration and account tests: the device as the app finds it at its start, and the
 * users of the stand-in server (stubs/server/seed.json and seed-user.json).
 */
public abstract class AccountTestBase extends AppTest {

    /**
     * The Facebook SDK's background work (Graph requests, app settings), held here: Facebook's
     * service cannot be reached, and a test hands over what it would answer.
     */
    protected final List<Runnable> facebookTasks = new ArrayList<>();

    @Before
    public void prepareDevice() {
        // An installed app is signed; SelectLoginActivity logs the signature's key hash.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01})};
        FacebookSdk.setExecutor(facebookTasks::add);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // Android starts the manifest's FacebookInitProvider with the app.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.norsatix.FacebookInitProvider");
    }

    /** The stand-in's user with that FrontUserId. */
    protected static JSONObject user(int frontUserId) {
        for (JSONObject u : State.users) {
            if (u.optInt("FrontUserId") == frontUserId) {
                return u;
            }
        }
        throw new AssertionError("no user " + frontUserId);
    }

    /** The stand-in's user with that phone number. */
    protected static JSONObject userWithPhone(String phone) {
        for (JSONObject u : State.users) {
            if (phone.equals(u.optString("Phone"))) {
                return u;
            }
        }
        throw new AssertionError("no user with phone " + phone);
    }

    /** The session a login leaves in the preferences, for a test that starts logged in. */
    protected static void loggedInAs(int frontUserId) {
        JSONObject u = user(frontUserId);
        prefs("SilverSpoon").edit().putBoolean("stayloggedin", true)
                .putLong("FrontUserId", frontUserId)
                .putString("AuthenticationKey", u.optString("AuthenticationKey"))
                .putString("FirstName", u.optString("FirstName"))
                .putString("LastName", u.optString("LastName"))
                .putString("Email", u.optString("Email"))
                .putString("Phone", u.optString("Phone"))
                .putBoolean("IsNotificationon", u.optBoolean("IsNotificationOn"))
                .putBoolean("facebookstayloggedin", u.has("FacebookId"))
                .commit();
    }

    /** How many requests to an endpoint the stand-in has seen since it was last cleared. */
    protected static int count(String endpoint) {
        int n = 0;
        for (Request r : StubServer.requests()) {
            if (r.endpoint.equalsIgnoreCase(endpoint)) {
                n++;
            }
        }
        return n;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Picks the city, then the area once the city's areas have come, by their place in the lists. */
    protected static void chooseCityAndArea(Spinner city, Spinner area, int cityPosition, int areaPosition) {
        idleUntil(() -> city.getCount() > 1);
        city.setSelection(cityPosition);
        idleUntilQuiet();
        idleUntil(() -> area.getCount() > 1 && area.isEnabled());
        area.setSelection(areaPosition);
        idleUntilQuiet();
    }

    /** The dialog on screen that holds a view with that id, once it shows. */
    protected static Dialog dialogWith(int id) {
        idleUntil(() -> showingWith(id) != null);
        return showingWith(id);
    }

    private static Dialog showingWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }
}
