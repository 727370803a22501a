/*
 * Contract for persisted point-of-sale settings, layered on the display preferences as paired
 * getters and setters. Some getters return a Guava Optional so that callers can tell an unset
 * value apart; PostServiceFactory treats an absent server address as an error instead of building
 * a client.
 */
package hr.taltalix.post.androidclient.util;

import com.google.common.base.Optional;

import hr.taltalix.post.androidclient.ui.configuration.Language;

public interface PosPreferences extends DisplayPreferences {

	public final static String PREFERENCES = "PREFERENCES";

	Optional<String> getUserAuthHeader();
	void setUserAuthHeader(String userAuthHeader);

	Optional<String> getPosIdentifier();
	void setPosIdentifier(String posIdentifier);

	Optional<String> getPosAndroidIpAddress();
	void setPosAndroidIpAddress(String posAndroidIpAddress);

	String getLicenceId();
	void setLicenceId(String licenceId);

	Optional<String> getLanguage();
	/**
	 * setLanguage takes a Language value, while getLanguage hands back an optional String.
	 */
	void setLanguage(Language language);

	String getAndroidId();
	void setAndroidId(String androidId);

	void setFiscalPassword(String fiscalPassword);
	String getFiscalPassword();

	void setIsSifraKaseUpisana(Boolean isSifraKaseUpisana);
	Boolean getIsSifraKaseUpisana();

	void setPrinterLocal(Boolean printerLocal);
	Boolean getIsPrinterLocal();

	Boolean getIsMSRPassthrough();
	void setIsMSRPassthrough(Boolean isMsrPassthrough);
}
