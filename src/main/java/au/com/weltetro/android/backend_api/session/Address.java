/*
 * Holds one postal address of a customer as a read-only bean. When Gson parses a session reply, it
 * fills these fields inside the Customer's address array. The snake_case field names are the JSON
 * keys they read, so renaming a field changes which key it picks up.
 */
package au.com.weltetro.android.backend_api.session;

public class Address {
	private int identifier;
	private int customer_id;
	private String gender;
	private String company;
	private String first_name;
	private String last_name;
	private String street_address;
	private String street_address2;
	private String post_code;
	private String city;
	private int country_id;
	private int zone_id;
	private String phoneNumber;
	
	public Address(){
		
	}
	
	public int getId() {
		return identifier;
	}
	
	public int getCustomerId() {
		return customer_id;
	}
	
	public String getGender() {
		return gender;
	}
	
	public String getCompany() {
		return company;
	}
	
	public String getFirstName() {
		return first_name;
	}
	
	public String getLastName() {
		return last_name;
	}
	
	public String getStreetAddress() {
		return street_address;
	}
	
	public String getStreetAddress2() {
		return street_address2;
	}
	
	public String getPostCode() {
		return post_code;
	}
	
	/**
	 * Returns the city field; no separate suburb field exists.
	 */
	public String getSuburb() {
		return city;
	}
	
	public int getCountryId() {
		return country_id;
	}
	
	public int getZoneId() {
		return zone_id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
