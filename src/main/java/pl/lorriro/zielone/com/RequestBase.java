/*
 * Describes one API call: a path that each subclass sets, string fields, headers and files. When
 * auth is true, the constructor reads the stored token through SPUser and adds it as the api_token
 * field, so a user must be saved before such requests are built. SPSender reads the path, the
 * fields as pairs and the file list to choose between a JSON post and a multipart upload.
 */
package pl.lorriro.zielone.com;

import android.content.Context;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.lorriro.zielone.library.SPUser;

public abstract class RequestBase {

    private boolean auth = false;
    /**
     * Null until a subclass constructor assigns it after super returns.
     */
    protected String request;
    private Map<String,String> headers = new HashMap<>();
    /**
     * Adding the same name twice keeps only the last value.
     */
    private Map<String,String> data = new HashMap<>();
    private Context context;
    private List<File> files = new ArrayList<>();

    public RequestBase(Context context, boolean auth) {
        this.context = context;
        setAuth(auth);
        // Authenticated calls carry the signed-in user's token
        if (auth) {
            addData("api_token", new SPUser(context).getToken());
        }
    }

    public void addHeader(String name, String value){
        headers.put(name,value);
    }

    public void addFile(File file){
        files.add(file);
    }
    public List<File> getFiles(){
        return this.files;
    }

    public void addData(String name, String value){
        data.put(name,value);
    }

    protected void setAuth(boolean auth){
        this.auth = auth;
    }

    /**
     * Every call adds the debug header to the shared headers map before serialising request,
     * headers and data into one JSON object.
     */
    public String toJson(){
        Map<String,Object> objMap = new HashMap<>();
        addHeader("debug", "true");

        objMap.put("request", this.request);
        objMap.put("headers", this.headers);
        objMap.put("data", this.data);
        JSONObject json = new JSONObject(objMap);
        return json.toString();
    }

    public String getRequestPath() { return this.request; }

    public Map<String, String> getData(){
        return this.data;
    }

    /**
     * The list follows HashMap iteration order, not the order in which fields were added.
     */
    public List<Pair<String, String>> getDataAsPairs(){
        List<Pair<String,String>> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : this.data.entrySet()) {
            list.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * True once at least one file has been added, which makes SPSender send the request as
     * multipart.
     */
    public boolean hasImages(){
        return !this.files.isEmpty();
    }
}
