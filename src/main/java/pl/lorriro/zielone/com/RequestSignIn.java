/*
 * Unauthenticated sign-in request: auth is false so no token is added, and login and password go
 * as plain fields.
 */
package pl.lorriro.zielone.com;

import android.content.Context;

public final class RequestSignIn extends RequestBase {

    public RequestSignIn(Context context, String login, String pass){
        super(context, false);
        this.request = "/apiemployee/sign/in/";
        addData("login",login);
        addData("password",pass);
    }
}
