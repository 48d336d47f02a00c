package pl.lorriro.zielone.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.lorriro.zielone.R;

/**
 * Settings: the API host, stored under SPUser.APP_USER_HOST in the default preferences.
 */
public class ActivityPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_preferences);
        addPreferencesFromResource(R.xml.preferences);
    }
}
