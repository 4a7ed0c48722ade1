/*
 * Ends a server session. The constructor wraps the session id in a CloseSessionField and posts it
 * as JSON, merged with the API constants, to the void endpoint under the mobile API URL. It then
 * parses the answer into a CloseSessionReply. All of this runs during construction, so
 * getSessionReply already holds the outcome once the object exists.
 */
package au.com.weltetro.android.backend_api.session.close;

import au.com.weltetro.android.HTTPSClient.HTTPSClient;
import au.com.weltetro.android.backend_api.Definitions;

import com.eldedex.commonlibrary.extra_classes.GSonParser;
import com.google.gson.Gson;

public class CloseSession {
	
	/** Connection Information **/
	private final String closeSessionURL = Definitions.getMobileApiUrl()+"/session/void/";
	private final boolean requiresAuth = true;

	
	/** Objects **/
	private CloseSessionField csf;
	private CloseSessionReply csr;
	
	public CloseSession(String sessionId){
		csf = new CloseSessionField();
		csf.setSessionId(sessionId);
		fetchServerReply();
	}
	
	/**
	 * Returns false and leaves csr null when the client gives back null or any step throws, since
	 * every exception is caught here.
	 */
	private boolean fetchServerReply(){
		// Contact the server
		boolean success = false;
		try {
			Gson g = new Gson();
			HTTPSClient hc = new HTTPSClient(closeSessionURL);
			
			String fieldJson = g.toJson(csf);
			String apiConstantsJson = new Definitions().getJsonApiConstants();
			String requestJson = new GSonParser().mergeTwoJsonObjects(fieldJson, apiConstantsJson);
			
			String replyJson = hc.httpsPOSTRequest(requestJson, requiresAuth);
			if(replyJson != null){
				csr = g.fromJson(replyJson, CloseSessionReply.class);
				success = true;
			}
		} catch (Exception e) { }
		
		return success;
	}
	
	public CloseSessionReply getSessionReply(){
		return csr;
	}
	
}
