/*
 * Carries the access token, provider name and username of a session reply; the protected
 * constructor limits creation to Gson, subclasses and this package.
 */
package au.com.weltetro.android.backend_api.session;

public class Data {

	private String access_token;
	private String resource_owner_name;
	private String username;
	
	protected Data() {
		
	}

	public String getAccessToken() {
		return access_token;
	}

	public String getResourceOwnerName() {
		return resource_owner_name;
	}

	public String getUsername() {
		return username;
	}

}
