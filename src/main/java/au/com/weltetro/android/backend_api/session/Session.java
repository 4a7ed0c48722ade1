/*
 * Holds the id and expiry time of a server session, read from a session reply.
 */
package au.com.weltetro.android.backend_api.session;

public class Session {
	
	private String identifier;
	private long expires;
	
	public Session() {
		
	}
	
	public long getExpires() {
		return expires;
	}
	
	public String getId() {
		return identifier;
	}
}
