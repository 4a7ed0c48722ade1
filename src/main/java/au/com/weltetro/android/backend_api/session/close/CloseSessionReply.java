/*
 * Result of closing a session as Gson reads it; a field stays null when the reply lacks its key.
 */
package au.com.weltetro.android.backend_api.session.close;

public class CloseSessionReply {

	private String error;
	private String message;
	
	public CloseSessionReply() {}
	
	public String getError() {
		return error;
	}
	
	public String getMessage() {
		return message;
	}
}
