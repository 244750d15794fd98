package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.annotation.IntRange;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import app.ralrorix.R;
import app.ralrorix.activity.MainActivity;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The base class for all theme-related functionalities in the application.
 */
public abstract class BaseThemedActivity extends AppCompatActivity {

    /**
     * The current theme value in use for this instance.
     */
    public String themeValue;
    /**
     * The current language value in use for this instance.
     */
    public String languageValue;

    /**
     * Wraps and localizes the given application context.
     *
     * @param context the base context to wrap functionality around
     *
     * @return the wrapped context
     */
    public final Context wrapWithLocale(Context context) {

        // Retrieve the base resources
        final Resources resources = context.getResources();
        // Acquire the current configuration
        final Configuration configuration = new Configuration(resources.getConfiguration());
        // Check the language set in preferences
        final String preference = getLanguagePreference(context);
        // Acquire the device's default language
        final String defaultLanguage = context.getString(R.string.settings_language_device_default_value);
        // Instantiate a reference for our locale
        final Locale locale;
        // A preference equal to the device-default value means no custom language was chosen, so
        // the system locale is used instead of the preference string.
        if (preference.equals(defaultLanguage)) {

            if (isApiAtLeast(Build.VERSION_CODES.N)) {
                // This reads Resources.getSystem() rather than the context's resources, which may
                // already carry a custom locale applied earlier.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        } else {
            // Preference dictates that we're using a custom
            // locale, use the preference's value
            locale = new Locale(preference);
        }
        // Update the default locale accordingly
        Locale.setDefault(locale);
        // Assign the new locale
        if (isApiAtLeast(Build.VERSION_CODES.N)) {
            // Retrieve the current locale to break down the list
            final LocaleList localeList = LocaleList.getDefault();
            // Instantiate a linked set variable to store our current locales
            final Set<Locale> localeSet = new LinkedHashSet<>();
            // First, add the requested locale to the set
            localeSet.add(locale);
            // Add the current locales to the set afterwards
            for (int i = 0; i < localeList.size(); i++) {
                // LinkedHashSet keeps insertion order and drops duplicates, so the chosen locale
                // stays first. For example, fr added before a default list of en, fr gives fr, en.
                localeSet.add(localeList.get(i));
            }
            // Instantiate a new locale array
            final Locale[] newLocaleArray = new Locale[localeSet.size()];
            // Apply the newly modified array to the configuration
            // after converting the set to an array
            localeSet.toArray(newLocaleArray);
            configuration.setLocales(new LocaleList(newLocaleArray));
        } else if (isApiAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            // For older versions, use the old
            // `setLocale` method instead
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
            // Finally update the configuration to trigger the context's
            // old resources to be instantly replaced at runtime. This
            // will make the rest of our method's call redundant
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            // Return the context argument immediately
            return context;
        }

        // Finally return a modified context
        // containing our new configuration
        return context.createConfigurationContext(configuration);
    }

    /**
     * Retrieves the value of the current language preference.
     *
     * @param context a context to use when looking up the values
     *
     * @return the string-value of the current language preference
     */
    public final String getLanguagePreference(Context context) {

        // Chain methods to retrieve our language preference
        return context
            // Retrieve shared preferences for our own package
            .getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE
            )
            // Grab our language preference
            .getString(
                // Look up the preference key
                context.getString(R.string.settings_language_key),
                // Fallback to the default choice; device language
                context.getString(R.string.settings_language_device_default_value)
            );
    }

    /**
     * Restarts the application from the main activity provided
     * that the language or theme preference was altered.
     */
    public void restartIfSettingsChanged() {

        // Default shared preferences of the application
        final SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Check the current language preference
        if (!languageValue.equals(getLanguagePreference(getBaseContext()))) {
            // Prepare an intent to restart the main activity
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            // Signal that the search strings should be reloaded
            sharedPreferences.edit()
                // Put the entry inside the shared preferences
                .putBoolean(getBaseContext().getString(R.string.reload_search_strings_key), true)
                // Commit the changes
                .apply();
            // Ensure that all activities are finished
            finishAffinity();
            // Restart the initial activity
            startActivity(intent);
            // Disable the custom animations provided for activities
            overridePendingTransition(0, 0);
        }
        // Check the current theme preference
        else if (!themeValue.equals(getThemePreference())) {
            // Prepare an intent to restart the main activity
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            // Ensure that all activities are finished
            finishAffinity();
            // Restart the initial activity
            startActivity(intent);
            // Disable the custom animations provided for activities
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Call this only after the content view holding R.id.toolbar is set, because findViewById
     * searches the current layout. The up button is enabled only when an action bar results.
     */
    public void setUpToolbar() {

        // Retrieve our layout's toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Assign the appropriate toolbar to this activity
        getDelegate().setSupportActionBar(toolbar);

        // Retrieve the supported action bar
        final ActionBar actionBar = getSupportActionBar();
        // Check that the action bar exists
        if (actionBar != null) {
            // Enable back buttons on each activity
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The up button acts as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The theme must be set before super.onCreate so the activity is created with the chosen theme
     * rather than the manifest one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Apply the default preference values
        final Context context = getBaseContext();
        // This uses the same file name and mode as the default preferences, so the theme and
        // language reads below come from the file filled here.
        final String name = android.preference.PreferenceManager.getDefaultSharedPreferencesName(context);
        final SharedPreferences internalPrefs =
            context.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);
        final PreferenceManager manager = new PreferenceManager(context);

        manager.setSharedPreferencesName(name);
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        // This runs on every create. The marker flag written below is never checked first.
        manager.inflateFromResource(context, R.xml.preferences, null);
        internalPrefs.edit().putBoolean("_has_set_default_values", true).apply();

        // Check the current theme
        themeValue = getThemePreference();
        // Check the current language
        languageValue = getLanguagePreference(getBaseContext());
        // Pick the theme based on the preference
        int theme = R.style.AppTheme_Light;
        // Integer.parseInt throws NumberFormatException on a non-numeric stored value. Any number
        // other than 1 keeps the light theme.
        if (Integer.parseInt(themeValue) == 1) {
            theme = R.style.AppTheme_Dark;
        }
        // Apply the chosen theme
        setTheme(theme);

        // Super call
        super.onCreate(savedInstanceState);

        // Handle the chance of having no name
        try {
            // Fetch the activity's label
            final ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // Check that the activity has a label resource
            if (info.labelRes != 0) {
                // Use the label as the title
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException ignored) { /* Ignored */ }
    }

    /**
     * Verifies that this current device's API is at least the given level.
     *
     * @param level a positive API integer version
     *
     * @return `true` if the device's API is at least, or greater than the current level
     */
    public static boolean isApiAtLeast(@IntRange(from = 1) Integer level) {

        // Level is an Integer that is unboxed here, so passing null throws NullPointerException.
        return Build.VERSION.SDK_INT >= level;
    }

    /**
     * Retrieves the value of the current theme preference.
     *
     * @return the string-value of the current theme preference
     */
    public final String getThemePreference() {

        // Retrieve default shared preferences for our package
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext())
            // Grab our current theme preference
            .getString(
                // Look up the key of the theme preference
                getString(R.string.settings_theme_key),
                // Fallback to the default choice; light theme
                "0"
            );
    }

    /**
     * The locale is applied while the base context is attached, so this activity's resources are
     * created from the localized configuration.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrap the context around a
        // modified application locale
        super.attachBaseContext(wrapWithLocale(newBase));
    }

    /**
     * The returned context is discarded. The call only has side effects: Locale.setDefault, and
     * below JELLY_BEAN_MR1 updating the resources in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Super call
        super.onConfigurationChanged(newConfig);
        // Pass in an updated version of the
        // base context to override updates
        wrapWithLocale(getBaseContext());
    }

    /**
     * This compares against the values captured in onCreate, so a language or theme change made in
     * another activity restarts the task here from MainActivity.
     */
    @Override
    public void onResume() {
        // Super call
        super.onResume();
        // Restart the application if the
        // language or theme preferences were updated
        restartIfSettingsChanged();
    }
}
