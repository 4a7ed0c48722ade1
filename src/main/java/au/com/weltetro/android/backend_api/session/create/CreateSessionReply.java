/*
 * Login result as Gson parses it: an error code and message, plus the session, customer and token
 * data. The four-argument constructor leaves data null, while Gson uses the no-argument one.
 */
package au.com.weltetro.android.backend_api.session.create;

import au.com.weltetro.android.backend_api.session.Customer;
import au.com.weltetro.android.backend_api.session.Data;
import au.com.weltetro.android.backend_api.session.Session;

public class CreateSessionReply {
	
	/**
	 * An int here, whereas CloseSessionReply keeps its error as a String.
	 */
	private int error;
	private String message;
	private Session session;
	private Customer customer;
	private Data data;

	public CreateSessionReply(int error, String message, Session session,
			Customer customer) {
		super();
		this.error = error;
		this.message = message;
		this.session = session;
		this.customer = customer;
	}
	
	public CreateSessionReply() {}
	
	public int getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public Session getSession() {
		return session;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Data getData() {
		return data;
	}

}
