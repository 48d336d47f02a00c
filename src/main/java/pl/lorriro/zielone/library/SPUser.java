/*
 * In-memory copy of the signed-in user's id, name, login, token and host, loaded from SPSettings
 * when constructed. The setters change only this copy until Save writes all five fields back. The
 * user counts as signed in when the id is above 0.
 */
package pl.lorriro.zielone.library;

import android.content.Context;

public class SPUser {

    public final static String APP_USER_HOST = "appUser_host";
    public final static String APP_USER_ID = "appUser_uid";
    public final static String APP_USER_NAME = "appUser_name";
    public final static String APP_USER_LOGIN = "appUser_login";
    public final static String APP_USER_TOKEN = "appUser_token";

    private Integer id;
    private String name;
    private String login;
    private String token;
    /**
     * The constructor overwrites this with the stored host, or "" when none is stored.
     */
    private String host = "";

    SPSettings se;

    public SPUser(Context context){
        se = new SPSettings(context);
        this.id = se.getInt(APP_USER_ID);
        this.name = se.getString(APP_USER_NAME);
        this.login = se.getString(APP_USER_LOGIN);
        this.token = se.getString(APP_USER_TOKEN);
        this.host = se.getString(APP_USER_HOST);

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Resets everything except host, and only in memory until Save runs.
     */
    public void Clear(){
        this.id=0;
        this.name = "";
        this.login = "";
        this.token = "";
    }

    /**
     * Each field goes in its own commit. A null id makes setInt return false, and that result is
     * ignored here.
     */
    public void Save(){
        se.setInt(APP_USER_ID, this.id);
        se.setString(APP_USER_NAME, this.name);
        se.setString(APP_USER_LOGIN, this.login);
        se.setString(APP_USER_TOKEN, this.token);
        se.setString(APP_USER_HOST, this.host);
    }

    /**
     * The stored id defaults to 0 when absent, so a user that was never saved is not signed in.
     */
    public boolean isLogged(){
        return this.id > 0;
    }
}
