/*
 * Configures and drives the Activity's single WebView: its settings, a JavaScript bridge named
 * "device", a Chrome client for geolocation, popups and progress, and a view client. handleUrlLoad
 * is the central gate. URLs under the configured UI or API prefix turn on the loading indicator
 * and load normally, while any other URL is stopped and handed to an external app through an
 * ACTION_VIEW Intent. Load errors on the page's own URL either switch the UI to offline or step
 * back in history. The host must be an ActivityMain, because it is cast to one throughout, and
 * setupWebView must run before any page is loaded.
 */
package pl.lorriro.zielone.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import pl.lorriro.zielone.Configuration;
import pl.lorriro.zielone.R;
import pl.lorriro.zielone.activity.ActivityMain;
import pl.lorriro.zielone.library.IFStringTask;

public class  WebViewHelper {

    private static final String LOG_TAG = "WebViewHelper";
    private final Activity activity;
    private final UIManager uiManager;
    private final WebView webView;
    private final WebSettings webSettings;
    /**
     * The WebView is looked up by id, so the helper must be built after the Activity's layout is
     * set. Otherwise webView is null and getSettings throws.
     */
    public WebViewHelper(Activity activity, UIManager uiManager){
        this.activity = activity;
        this.uiManager = uiManager;
        this.webView = activity.findViewById(R.id.webView);
        this.webSettings = webView.getSettings();
    }

    /**
     * A null active network is treated as no connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }
    /**
     * LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired, which lets previously
     * visited pages open without a connection.
     */
    private void useCache(Boolean offline){
        if(offline){
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else{
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }
    /**
     * The cache mode is decided only when this runs, so it must be called again, for example on
     * resume, to follow later connectivity changes.
     */
    public void forceCacheIfOffline(){
        useCache(!isNetworkAvailable());
    }

    public void setupWebView() {
        CookieManager.getInstance().setAcceptCookie(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Any page loaded in this view can call clientFunction through window.device.
        webView.addJavascriptInterface(new WebViewJavaScriptInterface(activity), "device");

        // With multiple windows enabled, target=_blank links and window.open go through
        // onCreateWindow below instead of replacing the page.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        if (Configuration.ENABLE_MIXED_CONTENT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        forceCacheIfOffline();

        // Obsługa UserAgent
        if(Configuration.OVERRIDE_USER_AGENT || Configuration.POSTFIX_USER_AGENT) {
            String userAgent = webSettings.getUserAgentString();
            if(Configuration.OVERRIDE_USER_AGENT) userAgent = Configuration.USER_AGENT;
            // With both flags set, the result is USER_AGENT followed by a space and
            // USER_AGENT_POSTFIX.
            if(Configuration.POSTFIX_USER_AGENT) userAgent += " " + Configuration.USER_AGENT_POSTFIX;
            webSettings.setUserAgentString(userAgent);
        }

        // WebView w Android używa ChromeClient do obsługi zdarzeń Javascipt.
        webView.setWebChromeClient(new WebChromeClient() {
            // The stored origin and callback on the host are cleared first, so a callback from an
            // earlier prompt is never reused. They are set again just before a permission request,
            // so they are available when the request's result returns to the Activity.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)

            {
                ((ActivityMain) activity).permissionsOrigin = null;
                ((ActivityMain) activity).permissionsCallback = null;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The rationale is shown after an earlier denial. The permission request is
                    // made only when OK is pressed, so if the dialog is dismissed any other way,
                    // the stored callback stays null.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)){
                        new AlertDialog.Builder(activity)
                                .setMessage("Czy zezwolić na dostęp do geolokacji")
                                .setNeutralButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((ActivityMain) activity).permissionsCallback = callback;
                                                ((ActivityMain) activity).permissionsOrigin = origin;
                                                ActivityCompat.requestPermissions(activity,
                                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                        APP_PERMISSIONS_REQUEST_LOCATION);
                                            }
                                        }).show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ((ActivityMain) activity).permissionsCallback = callback;
                        ((ActivityMain) activity).permissionsOrigin = origin;
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                APP_PERMISSIONS_REQUEST_LOCATION);
                    }                } else {
                    // The permission is already granted, so the origin is allowed at once, and the
                    // second true asks WebView to remember that answer.
                    callback.invoke(origin, true, true);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override public boolean onCreateWindow(WebView view, boolean isDialog,
                                                    boolean isUserGesture, Message resultMsg) {
                // requestFocusNodeHref puts the href of the focused link into the message data
                // under "url". That URL is then loaded in this same view unless handleUrlLoad
                // redirects it to an external app. Returning false when no URL was found creates
                // no new window.
                Message href = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(href);
                String url = href.getData().getString("url");
                if (url != null) {
                    if (!handleUrlLoad(view, url)) webView.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The load progress, from 0 to 100, is passed straight to the UI manager.
                uiManager.setLoadingProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });

        // Reagowanie na zdarzenia z webView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This also runs for loads that skip shouldOverrideUrlLoading, such as loadUrl
                // calls, so the loading indicator turns on for every page start.
                handleUrlLoad(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the navigation inside the view, and returning false lets
                // it proceed.
                return handleUrlLoad(view, request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                String strUrl = req.getUrl().toString();
                String viewUrl = view.getUrl();
                // Only a failure of the page's own URL is acted on, so errors on images, scripts
                // or other sub-resources are ignored.
                if(strUrl.equals(viewUrl)) {
                    handleLoadError(rerr.getErrorCode());
                }
            }

        });
    }

    /**
     * The inner class is not static, so it reaches the outer activity for the start calls, while
     * the context field is used only for the Toast.
     */
    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }
        /*
         * Called from the page's JavaScript as device.clientFunction(fun, param).
         */
        @JavascriptInterface
        public void clientFunction(String fun, String param){
            // Bridge calls arrive on a WebView background thread rather than the UI thread, which
            // is why the Toast branch posts through runOnUiThread. A null fun throws a
            // NullPointerException here.
            if (fun.equals("photo")) {
              ((ActivityMain)activity).startPhoto(param);
            } else if (fun.equals("navigate")) {
                Log.d(LOG_TAG, param);
                ((ActivityMain)activity).startNavigate(param);
            } else {
                activity.runOnUiThread(() -> Toast.makeText(context, "Unknown function: " + fun + ", with param: " + param, Toast.LENGTH_LONG).show());
            }
        }
    }

    public void onPause(){
        webView.onPause();
    }
    public void onResume(){
        webView.onResume();
    }

    public void showNoAppDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.error_noapp_heading).setMessage(R.string.error_noapp_description).show();
    }

    /**
     * This is the request code for the location prompt above. Sums from PermissionUtility are
     * always even, so they never equal 1.
     */
    public final static int APP_PERMISSIONS_REQUEST_LOCATION = 1;
    private void handleLoadError(int errorCode) {
        // ERROR_UNSUPPORTED_SCHEME comes from a link with a scheme the view cannot load. It steps
        // back 100 ms later on the current thread's Looper, while every other error switches the
        // UI to offline.
        if(errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME){
            uiManager.setOffline(true);
        } else {
            //Nie trafione zdarzenie - musimy powrócić do poprzedniej strony i ignorować
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            }, 100);
        }

    }
    /**
     * Główna metoda obsługi uruchamiania się stron
     *
     * @param view
     * @param url
     * @return true jeżeli zabraniamy uruchomienia strony
     */
    private boolean handleUrlLoad(WebView view, String url) {
        // This is a plain string prefix test with no URL parsing, and it returns false so that the
        // WebView loads the page itself.
        if(url.startsWith(Configuration.getUiURI()) || url.startsWith(Configuration.getApiURI()))
        {
            uiManager.setLoading(true);
            return false;
        }else{
            Log.d(LOG_TAG, "Poza URL jest: " + url);
            Log.d(LOG_TAG, "Poza URL UI: " + Configuration.getUiURI());
            Log.d(LOG_TAG, "Poza URL API: " + Configuration.getApiURI());
            // pozastopuj ładowanie i przeładuj
            view.stopLoading();
            view.reload();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A null result means no installed app handles the URL. Both that case and any
                // exception while parsing or starting the activity end in the same dialog.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }else{
                    showNoAppDialog(activity);
                }
            } catch(Exception e){
                showNoAppDialog(activity);
            }
        }
        // Outside URLs always return true, so onCreateWindow also skips loading them in the view.
        return true;
    }

    /**
     * Returns false when there is no history, so the caller can handle back itself, for example by
     * closing the Activity.
     */
    public boolean goBack(){
        if(webView.canGoBack()){
            webView.goBack();
            return true;
        }else{
            return false;
        }
    }

    public void loadHome(){
        webView.loadUrl(Configuration.uiURIStartPage);
    }

    /**
     * An empty URL or one outside both prefixes falls back to the start page. For example, ""
     * loads uiURIStartPage. A null url throws a NullPointerException.
     */
    public void loadIntentUrl(String url){
        if(url.equals("") ||
                !(url.startsWith(Configuration.getUiURI()) || url.startsWith(Configuration.getApiURI()))){
            loadHome();
        }else {
            webView.loadUrl(url);
        }
    }

    public void runJSFunction(String functionName, String param, IFStringTask task){
        // JSONObject.quote turns both values into quoted JS string literals, so quotes or newlines
        // in them cannot break the script. The wrapper returns '1' if triggerWebViewEvent ran and
        // '0' if it threw, for example when the page does not define it. evaluateJavascript passes
        // the result JSON-encoded, so the task receives "1" with its quotes.
        webView.evaluateJavascript("(function() {  try { triggerWebViewEvent(" + JSONObject.quote(functionName) + "," + JSONObject.quote(param) + "); return '1'; } catch(e) { return '0' } })();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                task.onTaskCompleted(s);
            }
        });
    }
}
