/*
 * Stores the app's settings in one private SharedPreferences file named "PREFERENCES", under the
 * key constants below, and also reports device facts such as the Android ID and screen metrics.
 * Setters write through setStringPreference or a boolean editor, and every getter reopens the same
 * file, so a value written through any instance is read by all. String getters return null or an
 * absent Optional for keys that were never set, while boolean getters fall back to fixed defaults.
 */
package hr.taltalix.post.androidclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import hr.taltalix.post.androidclient.ui.configuration.Language;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class AndroidPosPreferences implements PosPreferences {

    /**
     * These names are the keys actually stored on disk. Renaming one leaves values saved under the
     * old name unreachable.
     */
    public static final String PRINT_LOCAL = "PRINT_LOCAL";
    public static final String MSR_IS_PASSTHROUGH = "MSR_IS_PASSTHROUGH";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String POS_IDENTIFIER = "POS_IDENTIFIER";
    public static final String LICENCE_ID = "LICENCE_ID";
    public static final String UPISANA_SIFRA_KASE = "UPISANA_SIFRA_KASE";
    public static final String ANDROID_ID = "ANDROID_ID";
    public static final String FISCAL_PASSWORD = "FISCAL_PASSWORD";
    public static final String USER_LOGIN = "USER_LOGIN";
    public static final String POS_ANDROID_IP_ADDRESS = "POS_ANDROID_IP_ADDRESS";
    public static final String USER_AUTH_HEADER = "USER_AUTH_HEADER";

    /**
     * The context is field-injected by Guice, so it is null until injection completes; no method
     * works before then.
     */
    @Inject
    private Context context;

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    @Override
    public void setAndroidId(String androidId){
        setStringPreference(ANDROID_ID,androidId);
    }

    @Override
    public void setLicenceId(String licenceId) {
        setStringPreference(LICENCE_ID,licenceId);
    }
    @Override
    public void setPosIdentifier(String posIdentifier) {
        setStringPreference(POS_IDENTIFIER,posIdentifier);
    }

    @Override
    public void setIsSifraKaseUpisana(Boolean isSifraKaseUpisana) {
        // This uses commit(), which writes synchronously, while the other setters use apply(). A
        // null argument fails when it is unboxed for putBoolean.
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(UPISANA_SIFRA_KASE,isSifraKaseUpisana);
        editor.commit();
    }

    @Override
    public void setFiscalPassword(String fiscalPassword) {
        setStringPreference(FISCAL_PASSWORD,fiscalPassword);
    }

    @Override
    public void setPosAndroidIpAddress(String posAndroidIpAddress) {
        setStringPreference(POS_ANDROID_IP_ADDRESS,posAndroidIpAddress);
    }

    @Override
    public void setUserAuthHeader(String authHeader) {
        setStringPreference(USER_AUTH_HEADER,authHeader);
    }

    @Override
    public void setPrinterLocal(Boolean isLocal) {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PRINT_LOCAL, isLocal);
        editor.apply();
    }

    @Override
    public void setIsMSRPassthrough(Boolean isPassthrough) {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(MSR_IS_PASSTHROUGH, isPassthrough);
        editor.apply();
    }

    @Override
    public void setLanguage(Language language) {
        // Stores the enum constant's name; for example, a constant EN is saved as "EN".
        // getLanguage returns that raw string, so renaming an enum constant makes older saved
        // values no longer match it.
        setStringPreference(LANGUAGE, language.name());
    }

    @Override
    public String getAndroidId(){
        // This reads the system Android ID from Settings.Secure rather than the value written by
        // setAndroidId.
        String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        // Falls back to the literal "UNDEFINED?" when the system returns null.
        return Optional.fromNullable(androidId).or("UNDEFINED?");
    }

    @Override
    public String getLicenceId() {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        // Returns a plain null, not an Optional, when no licence id has been saved.
        return settings.getString(LICENCE_ID,null);
    }
    @Override
    public Optional<String> getPosIdentifier() {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return Optional.fromNullable(settings.getString(POS_IDENTIFIER, null));
    }

    @Override
    public Boolean getIsSifraKaseUpisana() {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return settings.getBoolean(UPISANA_SIFRA_KASE, false);
    }
    @Override
    public String getFiscalPassword() {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return settings.getString(FISCAL_PASSWORD,null);
    }

    @Override
    public Optional<String> getPosAndroidIpAddress() {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return Optional.fromNullable(settings.getString(POS_ANDROID_IP_ADDRESS,null));
    }

    @Override
    public Optional<String> getUserAuthHeader() {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return Optional.fromNullable(settings.getString(USER_AUTH_HEADER, null));
    }

    @Override
    public Optional<String> getLanguage() {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return Optional.fromNullable(settings.getString(LANGUAGE, null));
    }

    @Override
    public Boolean getIsPrinterLocal(){
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to true, so printing counts as local until setPrinterLocal(false) is called.
        return settings.getBoolean(PRINT_LOCAL, true);
    }

    @Override
    public Boolean getIsMSRPassthrough(){
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return settings.getBoolean(MSR_IS_PASSTHROUGH, false);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getter called right after sees the new value. Passing a null value to putString removes the
     * key.
     */
    private void setStringPreference(String preferenceName, String preferenceValue) {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.apply();
    }

    @Override
    public Integer getDensity() {
        // densityDpi is the screen's density bucket in dots per inch; for example, 160 is medium
        // density.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    @Override
    public Integer getWidth() {
        // widthPixels and heightPixels follow the current orientation, so they swap when the
        // device is rotated.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    @Override
    public Integer getHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
