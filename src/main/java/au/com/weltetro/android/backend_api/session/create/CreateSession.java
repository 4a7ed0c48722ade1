/*
 * Opens a server session from a username and password, optionally with a Facebook or Google token,
 * by posting to the migrate endpoint under the mobile host URL. The constructor fills a
 * CreateSessionField, picks the provider, then sends the request at once, so getSessionReply is
 * ready when construction returns.
 */
package au.com.weltetro.android.backend_api.session.create;

import au.com.weltetro.android.HTTPSClient.HTTPSClient;
import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.backend_api.social_networking.ProviderNames;

import com.eldedex.commonlibrary.extra_classes.GSonParser;
import com.eldedex.commonlibrary.util.StringValidator;
import com.google.gson.Gson;

public class CreateSession {
	
	/** Connection Information **/
	private final String createSessionUrl = Definitions.getMobileHostUrl()+"/session/migrate";
    private final boolean requiresAuth = true;
	
	/** Objects **/
	private CreateSessionField csf; // field
	private CreateSessionReply csr; // reply
	
	public CreateSession(String username, String password, String fbToken, String googleToken){
		csf = new CreateSessionField();

        // Trims the username and turns each inner space into a plus, so " a b " is sent as "a+b";
        // a null username stays null.
        username = username!=null ? username.trim().replace(" ", "+") : null;
		csf.setUsername(username);
		csf.setPassword(password);
		
		// Facebook wins when both tokens are valid. With neither, token and provider stay null,
		// and Gson's default settings leave them out of the JSON.
		if(StringValidator.isValid(fbToken)){
			csf.setAccessToken(fbToken);
			csf.setResourceOwnerName(ProviderNames.PROVIDER_FACEBOOK);
		} else if(StringValidator.isValid(googleToken)){
			csf.setAccessToken(googleToken);
			csf.setResourceOwnerName(ProviderNames.PROVIDER_GOOGLE);
		}
		
		fetchServerReply();
	}
	
	/**
	 * Same flow as in CloseSession: returns false with csr left null when the client gives back
	 * null or an exception is thrown.
	 */
	private boolean fetchServerReply(){
		// Contact the server
		boolean success = false;
		try {
			Gson g = new Gson();
			HTTPSClient hc = new HTTPSClient(createSessionUrl);
			String fieldJson = g.toJson(csf);
			String apiConstantsJson = new Definitions().getJsonApiConstants();
			String requestJson = new GSonParser().mergeTwoJsonObjects(fieldJson, apiConstantsJson);
			String replyJson = hc.httpsPOSTRequest(requestJson, requiresAuth);
			if(replyJson != null){
				csr = g.fromJson(replyJson, CreateSessionReply.class);
				success = true;
			}
		} catch (Exception e) { }
		
		return success;
	}
	
	public CreateSessionReply getSessionReply(){
		return csr;
	}

}
