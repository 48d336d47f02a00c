package pl.lorriro.zielone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.lorriro.zielone.activity.ActivityLogin;
import pl.lorriro.zielone.activity.ActivityMain;
import pl.lorriro.zielone.activity.ActivityPreferences;
import pl.lorriro.zielone.library.SPResponse;
import pl.lorriro.zielone.library.SPResponseError;
import pl.lorriro.zielone.library.SPResult;
import pl.lorriro.zielone.library.SPUser;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @ClassRule
    public static final ApiStubProcess stub = new ApiStubProcess();


    /** Fills the form, taps the button and waits for the answer. */
    static ActivityLogin signIn(String login, String password) throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(login);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        Button button = activity.findViewById(R.id.btnLogin);
        button.performClick();
        ApiStubProcess.idleUntil(button::isEnabled);
        return activity;
    }

    static String status(ActivityLogin activity) {
        return ((TextView) activity.findViewById(R.id.txtStatus)).getText().toString();
    }

    @Test
    public void loginScreenShowsFieldsAndPhoneParams() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertTrue(activity.findViewById(R.id.edtEmail).isShown());
        assertTrue(activity.findViewById(R.id.edtPassword).isShown());
        assertTrue(activity.findViewById(R.id.titleLogo).isShown());
        String[] params = ((TextView) activity.findViewById(R.id.txtParams)).getText().toString().split("\n");
        assertEquals(3, params.length);
        assertTrue(params[0].matches("Version: 1\\.0"));
        assertTrue(params[1].startsWith("Android: ") && params[1].length() > 9);
        assertTrue(params[2].startsWith("Model: ") && params[2].length() > 7);
        assertEquals(Configuration.defaultApiHost, Configuration.apiHost);
    }

    @Test
    public void signInStoresUserAndOpensMain() throws Exception {
        stub.storeHost();
        ActivityLogin activity = signIn("jan.kowalski@example.pl", "zielone123");

        SPUser user = new SPUser(activity);
        assertEquals(1, (int) user.getId());
        assertEquals("Jan Kowalski", user.getName());
        assertEquals("jan.kowalski@example.pl", user.getLogin());
        assertEquals(36, user.getToken().length());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostFromSettingsScreenIsUsedBySignIn() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.login_setting);
        Intent settings = shadowOf(login).getNextStartedActivity();
        ActivityPreferences preferences = Robolectric.buildActivity(ActivityPreferences.class, settings).setup().get();
        ((EditTextPreference) preferences.findPreference(SPUser.APP_USER_HOST)).setText(stub.host);

        ActivityLogin activity = signIn("anna.nowak@example.pl", "ogrod2024");
        assertEquals(stub.host, Configuration.apiHost);
        assertEquals(2, (int) new SPUser(activity).getId());
    }

    @Test
    public void signInErrorsShowInStatus() throws Exception {
        stub.storeHost();
        assertEquals(activityString(R.string.error_fieldlogin), status(signIn("  ", "x")));
        assertEquals(activityString(R.string.error_fieldpassword), status(signIn("jan.kowalski@example.pl", "")));
        ActivityLogin wrong = signIn("jan.kowalski@example.pl", "wrong");
        assertEquals("Nieprawidłowy e-mail lub hasło", status(wrong));
        assertFalse(new SPUser(wrong).isLogged());

        ApiStubProcess down = new ApiStubProcess();
        down.before();
        down.storeHost();
        down.after();
        down.process.waitFor();
        assertEquals(activityString(R.string.error_api_server), status(signIn("jan.kowalski@example.pl", "zielone123")));
    }

    @Test
    public void responseErrorBranches() {
        SPResponse error = new SPResponse(new SPResult(409, "{\"error\":{\"code\":409,\"message\":\"Brak\"}}"));
        assertTrue(error.isError());
        assertEquals(SPResponseError.AUTH_TOKEN_NOT_SEND, error.getError().getCode());
        assertEquals("Brak", error.getError().getMessage());

        SPResponse notJson = new SPResponse(new SPResult(200, "<html>"));
        assertEquals(SPResponseError.INVALID_JSON, notJson.getError().getCode());
        assertTrue(new SPResponse(new SPResult(401, "{\"error\":\"Unauthorized\"}")).isError());

        SPResponse none = new SPResponse(null);
        assertEquals(500, none.getError().getCode());

        SPResponse ok = new SPResponse(new SPResult(200, "{\"data\":{\"user\":{\"id\":7}}}"));
        assertFalse(ok.isError());
        assertNull(ok.getError());
        assertEquals(7, (int) ok.getSubInt("user", "id"));
        assertNull(ok.getJSONArray("image"));
    }

    static String activityString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
