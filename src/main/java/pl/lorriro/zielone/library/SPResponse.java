/*
 * Turns an SPResult into an error state and a flat map of string fields copied from the response's
 * "data" object. Status 200 to 399 leaves the error unset; any other status parses the "error"
 * object. A null result becomes error 500 with no data. The getters read the map and fall back to
 * "", 0 or false. Nested objects are kept as JSON text and parsed again by the getSub methods.
 */
package pl.lorriro.zielone.library;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPResponse {
    private final String LOG_TAG = "SPResponse=====";

    private SPResponseError error;
    private Map<String,String> data;

    public SPResponse(SPResult result){

        data = new HashMap<>();
        // A null result means no HTTP response arrived. Code 500 maps to the server-error string
        // in SPResponseError, and the data map stays empty.
        if(result==null){
            // probably it wasn't able to reach api
            this.error = new SPResponseError(500);
            return;
        }
        // For example, 204 leaves the error null, while 404 or 500 goes to parseError.
        if(result.getResultCode()>=200 && result.getResultCode()<400){

        } else {
            this.error = parseError(result.getResultString());
        }

        // Data is parsed for error statuses too. A body that is not JSON replaces any error with
        // INVALID_JSON, even after a success status.
        parseData(result.getResultString());
    }

    private void parseData(String result){
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            this.error = new SPResponseError(SPResponseError.INVALID_JSON);
            return;
        }


        try {
            // isNull is true both for a missing "data" key and for a JSON null, and either one
            // leaves the map empty.
            if(obj.isNull("data")){
                Log.i(LOG_TAG,"No data in response (1)");
                return;
            }
            JSONObject jData = obj.getJSONObject("data");
            Iterator<String> keys = jData.keys();

            while(keys.hasNext()){
                String key = keys.next();
                // getString turns non-string values, such as nested objects, into their JSON text,
                // which the getSub methods later parse again. An exception stops the loop and
                // keeps the keys copied so far.
                this.data.put(key, jData.getString(key));
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the body is not JSON, this sets the field itself and returns it. A missing or null
     * "error" yields a code-0 error, which isError reports as false. For example, "code":"403"
     * gives NOT_AUTHORIZED, and a non-numeric code gives INVALID_JSON.
     */
    private SPResponseError parseError(String result){
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            this.error = new SPResponseError(SPResponseError.INVALID_JSON);
            return this.error;
        }
        try {
            if(obj.isNull("error")){
                return new SPResponseError();
            }
            JSONObject jError = obj.getJSONObject("error");
            Log.i(LOG_TAG,"Resulting in ERROR");
            return new SPResponseError(Integer.parseInt(jError.getString("code")), jError.getString("message"));
        } catch (Exception e) {
            return new SPResponseError(SPResponseError.INVALID_JSON);
        }
    }

    /**
     * Flattens one JSON level into strings. Invalid JSON sets the response error to INVALID_JSON,
     * so a bad nested value makes isError true from then on.
     */
    private Map<String,String> stringToMap(String data1){

        Map<String,String> newData = new HashMap<>();
        JSONObject obj = null;
        try {
            obj = new JSONObject(data1);
            Iterator<String> keys = obj.keys();

            while(keys.hasNext()){
                String key = keys.next();
                newData.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            this.error = new SPResponseError(SPResponseError.INVALID_JSON);

        }
        return newData;
    }
    /**
     * Returns null when the text is not valid JSON.
     */
    public JSONObject stringToJSONObject(String data){
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return obj;
    }

    /**
     * Only a positive code counts, so the empty code-0 error from parseError reads as success.
     */
    public boolean isError(){
        if(this.error==null){
            return false;
        }
        return (this.error.getCode()>0);
    }

    public SPResponseError getError(){
        return this.error;
    }

    /**
     * Example: with data user = {"id":"7"}, getSubInt("user","id") returns 7. A missing field,
     * missing sub-key or non-number returns 0.
     */
    public Integer getSubInt(String name, String subName){

        Integer i = 0;
        String data1 = getString(name);
        if(data1.length()==0){
            return i;
        }
        Map<String,String> nData = stringToMap(data1);
        if(nData.containsKey(subName)){
            data1 = nData.get(subName);
            try {
                i = Integer.parseInt(data1);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Can't parse to int: "+data1);
            }
        }

        return i;
    }

    /**
     * Returns 0 when the field is missing or not an integer, so "12a" gives 0.
     */
    public Integer getInt(String name){
        Integer i = 0;
        if(this.data.containsKey(name)){
            String s = this.data.get(name);
            try {
                i = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Can't parse to int: "+s);
            }
        }

        return i;
    }

    /**
     * Boolean.parseBoolean does not throw. Only "true", in any letter case, gives true, and
     * anything else gives false.
     */
    public Boolean getBoolean(String name){
        Boolean b = false;
        if(this.data.containsKey(name)){
            String s = this.data.get(name);
            try {
                b = Boolean.parseBoolean(s);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Can't parse to boolean: "+s);
            }
        }
        return b;
    }

    /**
     * Returns "" when the field or sub-key is missing.
     */
    public String getSubString(String name, String subName){
        String data1 = getString(name);
        if(data1.length()==0){
            return "";
        }
        Map<String,String> nData = stringToMap(data1);
        if(nData.containsKey(subName)){
            return nData.get(subName);
        } else {
            return "";
        }
    }

    public String getString(String name){

        if(this.data.containsKey(name)){
            return this.data.get(name);
        }
        return "";
    }
    /**
     * Returns 0 when the field is missing or is not a float.
     */
    public float getFloat(String name){

        if(this.data.containsKey(name)){
            String s = this.data.get(name);
            try {
                return Float.parseFloat(s);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Can't parse to boolean: "+s);
            }
        }
        return 0;

    }
    /**
     * Behaves the same as getString, with "" for a missing field.
     */
    public String getData(String name){
        if(this.data.containsKey(name)){
            return this.data.get(name);
        }
        return "";
    }


    /**
     * Parses the named field as a JSON object and returns its "files" array, not the field itself.
     * It returns null when the field is missing, is not an object or has no "files" array.
     */
    public JSONArray getJSONArray (String name){
        try {
            String data1 = getString(name);

            Log.d("DDDDDDDDDDDDDDDD",data1);
            JSONObject lineItem =  new JSONObject(data1);
            
            Log.d("DDDDDDDDDDDDD22222222",data1);
            JSONArray lineItemsJsonArray = lineItem.getJSONArray("files");
            Log.d("CCCCCDDDDDDD",data1);

            return lineItemsJsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the named field itself as a JSON array. It returns null when the field is missing or
     * is not an array.
     */
    public JSONArray getJSONArrayStrict (String name){
        try {
            String data1 = getString(name);
            return new JSONArray(data1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
