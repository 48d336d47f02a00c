package pl.lorriro.zielone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pl.lorriro.zielone.activity.ActivityLogin;
import pl.lorriro.zielone.activity.ActivityMain;
import pl.lorriro.zielone.activity.ActivityPhoto;
import pl.lorriro.zielone.activity.ActivityPreferences;
import pl.lorriro.zielone.library.SPUser;
import pl.lorriro.zielone.utils.WebViewHelper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @ClassRule
    public static final ApiStubProcess stub = new ApiStubProcess();
    ActivityMain main;
    WebView webView;
    ShadowWebView shadowWebView;

    @Before
    public void signedInMain() throws Exception {
        stub.storeHost();
        LoginTest.signIn("jan.kowalski@example.pl", "zielone123");
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        webView = main.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
    }

    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loadsStartPageAndShowsProgress() throws Exception {
        String start = "https://" + stub.host + "/phone/";
        assertEquals(start, shadowWebView.getLastLoadedUrl());

        shadowWebView.getWebViewClient().onPageStarted(webView, start, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressSpinner).getVisibility());
        shadowWebView.getWebChromeClient().onProgressChanged(webView, Configuration.PROGRESS_THRESHOLD - 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressSpinner).getVisibility());
        shadowWebView.getWebChromeClient().onProgressChanged(webView, Configuration.PROGRESS_THRESHOLD);
        assertEquals(View.GONE, main.findViewById(R.id.progressSpinner).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBarBottom).getVisibility());

        // the API knows the token: the ping keeps the user signed in
        ApiStubProcess.idleUntil(main::isFinishing, 1500);
        assertFalse(main.isFinishing());
    }

    @Test
    public void loadErrorShowsOfflineAndTapLoadsAgain() {
        String start = shadowWebView.getLastLoadedUrl();
        shadowWebView.getWebViewClient().onReceivedError(webView, request(start), new WebResourceError() {
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "refused";
            }
        });
        View offline = main.findViewById(R.id.offlineContainer);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(main.getString(R.string.title_offline),
                ((TextView) main.findViewById(R.id.offlineHeading)).getText().toString());

        webView.loadUrl("about:blank");
        offline.performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(start, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void sessionUnknownToApiOrMissingSignsOut() throws Exception {
        SPUser user = new SPUser(main);
        user.setToken("unknown-token");
        user.Save();
        ActivityMain stale = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ApiStubProcess.idleUntil(stale::isFinishing);
        assertTrue(stale.isFinishing());
        assertEquals(ActivityLogin.class.getName(), startedClass(stale));
        assertFalse(new SPUser(main).isLogged());

        ActivityMain signedOut = Robolectric.buildActivity(ActivityMain.class).create().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(ActivityLogin.class.getName(), startedClass(signedOut));
    }

    @Test
    public void menuOpensSettingsAndSignsOut() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        assertEquals(ActivityPreferences.class.getName(), startedClass(main));

        shadowOf(main).clickMenuItem(R.id.menu_logout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ApiStubProcess.idleUntil(main::isFinishing);
        SPUser user = new SPUser(main);
        assertFalse(user.isLogged());
        assertEquals("", user.getToken());
        assertEquals(stub.host, user.getHost());
        assertTrue(main.isFinishing());
        assertEquals(ActivityLogin.class.getName(), startedClass(main));
    }

    @Test
    public void backGoesBackInWebViewFirst() {
        shadowWebView.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(main.isFinishing());

        shadowWebView.setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void geolocationIsAnsweredWithThePermissionResult() {
        boolean[] answer = new boolean[2];
        shadowWebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://" + stub.host,
                (origin, allow, retain) -> {
                    answer[0] = true;
                    answer[1] = allow && origin.equals("https://" + stub.host);
                });
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(answer[0]);

        main.onRequestPermissionsResult(WebViewHelper.APP_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answer[0] && answer[1]);
    }

    @Test
    public void pageCallsPhotoNavigateAndUnknown() throws Exception {
        WebViewHelper.WebViewJavaScriptInterface device =
                (WebViewHelper.WebViewJavaScriptInterface) shadowWebView.getJavascriptInterface("device");

        fromPage(() -> device.clientFunction("photo", "p1"));
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPhoto.class.getName(), photo.getComponent().getClassName());
        shadowOf(main).receiveResult(photo, Activity.RESULT_OK,
                new Intent().putExtra(ActivityPhoto.EXTRA_FILES, "[\"1_a.jpg\"]"));
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("triggerWebViewEvent(\"p1\",\"[\\\"1_a.jpg\\\"]\")"));

        fromPage(() -> device.clientFunction("navigate", "Warszawa"));
        assertEquals(main.getString(R.string.error_noapp_heading), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Warszawa"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps.example";
        maps.activityInfo.name = "maps.example.Map";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(geo, maps);
        fromPage(() -> device.clientFunction("navigate", "Warszawa"));
        assertEquals(geo.getData(), shadowOf(main).getNextStartedActivity().getData());

        fromPage(() -> device.clientFunction("x", "y"));
        assertEquals("Unknown function: x, with param: y", ShadowToast.getTextOfLatestToast());
    }

    /** The page's calls come on the WebView's own thread, not the main one. */
    static void fromPage(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        ApiStubProcess.idleUntil(() -> false, 100);
    }

    @Test
    public void linkOutsideTheAppOpensElsewhere() {
        WebViewClient client = shadowWebView.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://" + stub.host + "/phone/list")));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/")));
        assertEquals(main.getString(R.string.error_noapp_heading), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
