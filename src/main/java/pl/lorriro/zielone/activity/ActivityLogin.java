/*
 * Drives the sign-in screen. onCreate shows the app version, Android version and phone model,
 * picks the API host from the stored user or the default, and wires the login button. loginUser
 * hides the keyboard, calls loginStart, checks the fields and sends a RequestSignIn through
 * SPSender, whose reply arrives later in parseLoginResult. Every path then ends in loginEnd, which
 * relies on the dialog that loginStart created. A good reply is saved through SPUser and swaps
 * this screen for ActivityMain, and the menu opens the preferences screen.
 */
package pl.lorriro.zielone.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.lorriro.zielone.Configuration;
import pl.lorriro.zielone.R;
import pl.lorriro.zielone.com.RequestSignIn;
import pl.lorriro.zielone.library.IFTask;
import pl.lorriro.zielone.library.SPHelper;
import pl.lorriro.zielone.library.SPResponse;
import pl.lorriro.zielone.library.SPResult;
import pl.lorriro.zielone.library.SPSender;
import pl.lorriro.zielone.library.SPUser;

/**
 * Login activity
 */
public class ActivityLogin extends AppCompatActivity {

    private TextView txtStatus;
    private EditText edtEmail, edtPassword;
    private Button btnLogin;

    private ProgressDialog dialog;
    private SPUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setTitle(R.string.app_name);

        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        txtStatus = findViewById(R.id.txtStatus);
        TextView txtParams = findViewById(R.id.txtParams);
        ImageView imgLogo = findViewById(R.id.titleLogo);

        // Builds three lines for txtParams, with no newline after the last one.
        StringBuilder sb = new StringBuilder();
        sb.append("Version: ").append(SPHelper.getAppVersionName(this.getApplicationContext())).append("\n");
        sb.append("Android: ").append(SPHelper.getAndroidVersion()).append("\n");
        sb.append("Model: ").append(SPHelper.getPhoneModel());


        txtParams.setText(sb.toString());

        SPUser user = new SPUser(this);
        String host = user.getHost();

        // Use the stored host if one is set, otherwise the default
        if (!host.equals("")) {
            // apiHost is static, so the chosen host applies to every later getApiURI and getUiURI
            // call until something assigns it again.
            Configuration.apiHost = user.getHost();
        } else {
            Configuration.apiHost = Configuration.defaultApiHost;
        }


        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.requestFocus();
        btnLogin.setOnClickListener(view -> loginUser());
    }

    /**
     * User login
     */
    public void loginUser() {

        // Get input method manager
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {

            try {
                // getCurrentFocus returns null when no view has focus. The exception that follows
                // is swallowed, so login still goes ahead.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                // Ignore
            }
        }

        // Runs before the field checks, so a check that fails must go through loginEnd to close
        // the dialog and turn the button back on.
        loginStart();


        // Get values
        String login = edtEmail.getText().toString().trim();
        // The login is trimmed but the password is kept as typed, so a password made only of
        // spaces passes the length check.
        String password = edtPassword.getText().toString();

        if (login.isEmpty()) {
            loginEnd(getString(R.string.error_fieldlogin));
            return;
        }

        if (password.length() < 1) {
            loginEnd(getString(R.string.error_fieldpassword));
            return;
        }

        // Build request for login
        RequestSignIn request = new RequestSignIn(this.getApplicationContext(), login, password);

        // Create sender
        SPSender sender = new SPSender(this.getApplicationContext());

        // Make request
       sender.SendRequest(request, new IFTask() {
           @Override
           public void onTaskCompleted(SPResult result) {
               // The result is handled only when SPSender reports that the task is complete. Until
               // then the button stays disabled.
               parseLoginResult(result);
           }
       });
    }


    private void parseLoginResult(SPResult result) {

        SPResponse response = new SPResponse(result);
        String message = "";

        if (!response.isError()) {

            user = new SPUser(this);
            try {
                // A missing id that comes back as null throws when it is unboxed in the id > 0
                // test, and the catch gives suffix (2). An id of zero or less gives suffix (1).
                Integer id = response.getSubInt("user", "id");
                Log.d("ActivityLogin", "USER ID: " + id);

                Log.d("ActivityLogin", "USER NAME: " + response.getSubString("user", "name"));

                if (id > 0) {

                    user.setId(id);
                    // Joins the two parts with one space, so name X and surname Y give "X Y".
                    String name = response.getSubString("user", "name") + " " + response.getSubString("user", "surname");

                    user.setName(name);
                    user.setLogin(response.getSubString("user", "login"));
                    user.setToken(response.getSubString("user", "token"));

                    // Runs only after all four setters succeed, so an exception while reading any
                    // field skips saving.
                    user.Save();

                    loginEnd(""); // Transit to main activity

                    Intent intent = new Intent(this.getApplicationContext(), ActivityMain.class);
                    // CLEAR_TOP removes any activities above an existing ActivityMain. finish()
                    // then drops this screen, so Back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    this.startActivity(intent);
                    this.finish();

                    return;

                } else {
                    message = this.getString(R.string.error_loginpassword) + " (1)";
                    Log.e("ActivityLogin", "Empty user data");
                }
            } catch (Exception ex) {
                Log.e("ActivityLogin", "Cant save response user");
                message = this.getString(R.string.error_loginpassword) + " (2)";
            }

        } else {

            if(response.getError().getMessage()==""){
                response.getError().readMessage(this); // Try to read message from resource
            }

            // This text, which may have been filled from resources above, becomes the status line.
            message = response.getError().getMessage();
        }

        loginEnd(message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Start login user
     */
    public void loginStart() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(this.getString(R.string.msg_logining));
        dialog.show();

        txtStatus.setText("");
        // Disabling the button stops a second request from starting while one is in flight.
        btnLogin.setEnabled(false);
    }

    /**
     * End login user
     *
     * @param error If equals "" then login success
     */
    public void loginEnd(String error) {

        txtStatus.setText(error);
        btnLogin.setEnabled(true);

        if (dialog.isShowing()) {
            try {
                // A failed dismiss is ignored, so the status text and button state set above still
                // stand.
                dialog.dismiss();
            } catch (Exception ex) {
                // Ignore
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);

        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the filter does not tint other
                // drawables loaded from the same resource.
                icon.mutate();
                // SRC_ATOP paints textColorLight only over the icon's visible pixels, which keeps
                // its shape. An alpha of 255 makes it fully opaque.
                icon.setColorFilter(getResources().getColor(R.color.textColorLight), PorterDuff.Mode.SRC_ATOP);
                icon.setAlpha(255);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.login_setting == item.getItemId()) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Naming the class makes this generic view intent open only ActivityPreferences.
            intent.setClassName(this, ActivityPreferences.class.getName());
            this.startActivity(intent);

            return true;
        }


        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
