/*
 * Request body for closing a session; Gson writes the field name session_id as the JSON key.
 */
package au.com.weltetro.android.backend_api.session.close;

public class CloseSessionField {

	private String session_id;
	
	public CloseSessionField() {
		
	}
	
	public String getSessionId() {
		return session_id;
	}
	
	public void setSessionId(String session_id) {
		this.session_id = session_id;
	}
}
