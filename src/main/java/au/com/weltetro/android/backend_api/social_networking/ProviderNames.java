/*
 * Provider names sent as resource_owner_name; CreateSession sends PROVIDER_GOOGLE for Google
 * tokens.
 */
package au.com.weltetro.android.backend_api.social_networking;

public class ProviderNames {

	public static final String PROVIDER_FACEBOOK = "facebook";
	public static final String PROVIDER_GOOGLE = "google2";
	
	public static final String PROVIDER_GOOGLE_PLUS = "google";
}
