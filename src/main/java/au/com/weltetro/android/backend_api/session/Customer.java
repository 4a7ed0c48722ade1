/*
 * Describes the signed-in customer from a session reply: profile, stored card summary, store
 * credit, saved addresses and club membership flags. Gson fills the private fields by name from
 * the reply JSON. Getters expose them, and the review count is the one value the app can change
 * afterwards.
 */
package au.com.weltetro.android.backend_api.session;

import com.eldedex.commonlibrary.util.StringValidator;

public class Customer {

	private long identifier;
	private String nick_name;
	private String first_name;
	private String last_name;
	private String email_address;
	private String email_hash;
	private int products_to_review;
	private String phone;
	private int default_address_id;
	private int newsletter;
	private String creditCardName;
	/**
	 * Card details arrive as strings, expiry month and year included, so any date arithmetic must
	 * parse them first.
	 */
	private String creditCardLastDigits;
	private String creditCardExpiryMonth;
	private String creditCardExpiryYear;
	private String creditCardType;
	private boolean has_stripe_token;
	private double store_credit;
	private String store_credit_expiry;

	/**
	 * Null when the reply JSON has no addresses key. getAddresses hands out this same array, so
	 * writes through it change this customer.
	 */
	private Address[] addresses;

	private String club_catch_expiry;
	private String club_catch_min_sub_total;
	private boolean club_catch_auto_renewal;
	private boolean club_catch_free_trial;
	private boolean club_catch_offer_free_trial;
	private boolean club_catch_allow_auto_renew;
	private boolean club_catch_allow_cancellation;

	public Customer() {
	}

	public long getId() {
		return identifier;
	}

	public String getNickName() {
		return nick_name;
	}

	public String getFirstName() {
		return first_name;
	}

	public String getLastName() {
		return last_name;
	}

	public String getEmailAddress() {
		return email_address;
	}

	public String getEmailHash() {
		return email_hash;
	}

	public int getDefaultAddressId() {
		return default_address_id;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Kept as the int the server sends rather than a boolean.
	 */
	public int getNewsletter() {
		return newsletter;
	}

	public double getStoreCredit() {
		return store_credit;
	}
	public String getStoreCreditExpiry() {
		return store_credit_expiry;
	}

	/**
	 * Returns null when StringValidator.isValid rejects the stored text, so a missing key and a
	 * rejected value both reach callers as null.
	 */
	public String getClubCatchExpiry() {
		return StringValidator.isValid(club_catch_expiry) ? club_catch_expiry : null;
	}

	/**
	 * Kept as a String, not a number; null in the same cases as getClubCatchExpiry.
	 */
	public String getClubCatchMinSubTotal() {
		return StringValidator.isValid(club_catch_min_sub_total) ? club_catch_min_sub_total : null;
	}

	public boolean getClubCatchAutoRenewal() {
		return club_catch_auto_renewal;
	}

	public boolean getClubCatchFreeTrial() {
		return club_catch_free_trial;
	}
	public boolean getClubCatchOfferFreeTrial(){return club_catch_offer_free_trial;}
	public boolean getClubCatchAllowAutoRenew(){return club_catch_allow_auto_renew;}
	public boolean getClubCatchAllowCancellation(){return club_catch_allow_cancellation;}

	public String getCreditCardName() {
		return creditCardName;
	}
	public String getCreditCardLastDigits() {
		return creditCardLastDigits;
	}
	public String getCreditCardExpiryMonth() {
		return creditCardExpiryMonth;
	}
	public String getCreditCardExpiryYear() {
		return creditCardExpiryYear;
	}
	public String getCreditCardType() {
		return creditCardType;
	}

	public boolean hasStripeToken() {
		return has_stripe_token;
	}

	public int getProductsToReview() {
		return products_to_review;
	}

	/**
	 * The only setter here, so the review count can be updated after the reply is parsed.
	 */
	public void setProductsToReview(int products_to_review) {
		this.products_to_review = products_to_review;
	}

	public Address[] getAddresses() {
		return addresses;
	}
}
