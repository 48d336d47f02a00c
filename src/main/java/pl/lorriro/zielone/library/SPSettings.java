/*
 * Typed read and write wrapper around the app's default SharedPreferences. Each getter falls back
 * to "", 0 or false, and it also returns the default when the read throws, for example when a key
 * was stored with another type. Each setter commits synchronously and returns false only when an
 * exception is thrown. It ignores the boolean that commit returns.
 */
package pl.lorriro.zielone.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

public class SPSettings {
    private final String LOG_TAG = "SPSettings";

    public SharedPreferences settings;
    public Gson gs;

    public SPSettings(Context context){
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        gs = new Gson();
    }

    public String getString(String key){
        return getString(key, "");
    }
   /**
    * Also returns def when the key holds a non-string value, because the ClassCastException is
    * caught.
    */
   public String getString(String key,String def){
        try {
            return settings.getString(key, def);
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: GET_S: " + e.getMessage());
            return def;
        }
   }

    public boolean setString(String key, String value){
        try {
            SharedPreferences.Editor ed = settings.edit();
            ed.putString(key,value);
            // commit writes on the calling thread before returning, and true here only means no
            // exception was thrown.
            ed.commit();

        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR SET_S: "+e.getMessage());
            return false;
        }
        return true;
    }

    public float getFloat(String key){
        return getFloat(key, 0);
    }
    /**
     * A key stored as an int makes the read throw, and def is returned instead.
     */
    public float getFloat(String key, float def){
        try {
            return settings.getFloat(key, def);
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: GET_S"+e.getMessage());
            return def;
        }
    }

    public boolean setFloat(String key, float value){
        try {
            SharedPreferences.Editor ed = settings.edit();
            ed.putFloat(key,value);
            ed.commit();

        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR SET_S: "+e.getMessage());
            return false;
        }
        return true;
    }

    public long getLong(String key){
        return getLong(key, 0);
    }

    public long getLong(String key, long def){
        try {
            return settings.getLong(key, def);
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: GET_S"+e.getMessage());
            return def;
        }
    }

    public boolean setLong(String key, long value){
        try {
            SharedPreferences.Editor ed = settings.edit();
            ed.putLong(key,value);
            ed.commit();

        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR SET_S: "+e.getMessage());
            return false;
        }
        return true;
    }


    public Integer getInt(String key){
        return getInt(key, 0);
    }

    /**
     * The int result is boxed into an Integer, so it is never null.
     */
    public Integer getInt(String key,int def){
        try {
            return settings.getInt(key, def);
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: GET_S"+e.getMessage());
            return def;
        }
    }

    /**
     * A null value throws during unboxing inside the try, and the method returns false without
     * writing.
     */
    public boolean setInt(String key, Integer value){
        try {
            SharedPreferences.Editor ed = settings.edit();
            ed.putInt(key,value);
            ed.commit();

        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR SET_S: "+e.getMessage());
            return false;
        }
        return true;
   }

    public Boolean getBoolean (String key){
        return getBoolean(key, false);
    }

    /**
     * A null def is unboxed inside the try, so the exception is caught and null is returned.
     */
    public Boolean getBoolean (String key, Boolean def){
        try {
            return settings.getBoolean(key, def);
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: GET_B: "+e.getMessage());
            return def;
        }
    }

    /**
     * A null value throws while unboxing, and the method returns false without writing.
     */
    public boolean setBoolean (String key, Boolean value){
        try {
            SharedPreferences.Editor ed = settings.edit();
            ed.putBoolean(key,value);
            ed.commit();

        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR SET_B: "+e.getMessage());
            return false;
        }
        return true;
    }



}
