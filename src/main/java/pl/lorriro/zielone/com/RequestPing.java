/*
 * Authenticated request to the ping path that carries no fields besides the stored api_token.
 */
package pl.lorriro.zielone.com;

import android.content.Context;

public final class RequestPing extends RequestBase {

    public RequestPing(Context context){
        super(context, true);
        this.request = "/apicommon/ping/";
    }
}
