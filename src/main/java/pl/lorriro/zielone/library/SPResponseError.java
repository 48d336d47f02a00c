/*
 * An error code with a message, where code 0 means no error, as SPResponse.isError reads it. The
 * constants are the codes that getStringFromCode maps to their own string resources, with 500 used
 * when no response arrived.
 */
package pl.lorriro.zielone.library;

import android.content.Context;

import pl.lorriro.zielone.R;

public class SPResponseError {
    private int code;
    private String message;
    public static final int INVALID_PARAMS = 423;
    public static final int AUTH_TOKEN_NOT_SEND = 409;
    public static final int MALFORMED_REQUEST = 408;
    public static final int INVALID_JSON = 601;
    public static final int NOT_AUTHORIZED = 403;

    public SPResponseError(){
        this.code = 0;
        this.message = "";
    }

    public SPResponseError(int code, String message){
        this.code = code;
        this.message = message;

    }
    public SPResponseError(int code){
        this.code = code;
        this.message = "";
    }

    /**
     * Maps the argument rather than the field. For example, 601 gives error_api_json and 500 gives
     * error_api_server, while an unlisted code such as 404 falls to error_api_unknown.
     */
    public int getStringFromCode(int code){
        switch(code){
            case NOT_AUTHORIZED:
                return R.string.error_api_notauthorized;
            case INVALID_PARAMS:
                return R.string.error_api_params;
            case INVALID_JSON:
                return R.string.error_api_json;
            case MALFORMED_REQUEST:
                return R.string.error_api_malformed;
            case AUTH_TOKEN_NOT_SEND:
                return R.string.error_api_session;
            case 500:
                return R.string.error_api_server;
            default:
                return R.string.error_api_unknown;
        }
    }

    /**
     * For example, message "Bad token" with code 403 prints "Bad token[403]".
     */
    public String toString() {
        return message+"["+code+"]";
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Overwrites any message from the server with the localised text for the current code.
     */
    public void readMessage(Context context){
        this.message = context.getString(getStringFromCode(this.code));
    }
}
