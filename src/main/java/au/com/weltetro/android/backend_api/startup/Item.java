/*
 * Describes one product entry with its stock counts, prices, rating figures, club pricing and
 * section placement. It is a Serializable bean with getters and setters, so it can be passed whole
 * in serialized form. Its two nested classes hold grouped sub-values that an Item keeps by
 * reference. Some values come in two unlinked forms, such as ratings held both as floats and as
 * text.
 */
package au.com.weltetro.android.backend_api.startup;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, so any new object field must also be
 * Serializable, or writing an Item fails.
 */
public class Item implements Serializable {
	private int quantity;
	private int ag_quantity;
	private int purchase_limit;
	private double price;
	private double rrp;
	private double wasPrice;
	private int discountPercent;
	private String image_thumbnail;
	private String name;
	private String itemType;
	private String brand_name;
	private int identifier;
	private String section;
	private int order;
	private int product_id;
	/**
	 * False unless setHasAttributes or a deserializer sets it; read through hasAttribute.
	 */
	private boolean hasAttributes = false;

	/**
	 * Two rating sets coexist: number_of_rating with average_rating, and ratingCount with the
	 * averageRating text and averageRatingRaw. Each getter returns its own field with no
	 * conversion between them.
	 */
	private int number_of_rating;
	private float average_rating;
	private int ratingCount;
	private String averageRating;
	private float averageRatingRaw;
	private ClubCatchString clubCatchDiscountString;
	private boolean club_catch_exclusive;
	private double clubCatchPrice;

	private SectionData section_data;

	public Item() {
	}

	/**
	 * As a non-static inner class, each instance holds a hidden reference to its enclosing Item,
	 * and serializing it writes that Item too.
	 */
	public class SectionData implements Serializable {
		private int id;
		private String title;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Pairs two discount texts by login state; the private constructor means only code inside
	 * Item, or reflection, can create one.
	 */
	public class ClubCatchString implements Serializable {
		private String loggedIn;
		private String notLoggedIn;

		private ClubCatchString() {

		}

		public String getLoggedIn() {
			return loggedIn;
		}

		public String getNotLoggedIn() {
			return notLoggedIn;
		}
	}

	public int getQuantity() {
		return quantity;
	}

	public int getAgQuantity() {
		return ag_quantity;
	}

	public int getPurchaseLimit() {
		return purchase_limit;
	}

	public double getPrice() {
		return price;
	}

	public double getRrp() {
		return rrp;
	}

	public double getWasPrice() {
		return wasPrice;
	}

	public int getDiscountPercent() {
		return discountPercent;
	}

	public String getImageThumbnail() {
		return image_thumbnail;
	}

	public String getName() {
		return name;
	}

	public String getItemType() {
		return itemType;
	}

	public String getBrandName() {
		return brand_name;
	}

	public int getIdentifier() {
		return identifier;
	}

	public String getSection() {
		return section;
	}

	public int getOrder() {
		return order;
	}

	public int getProductId() {
		return product_id;
	}

	public boolean hasAttribute() {
		return hasAttributes;
	}

	public int getNumberOfRatings() {
		return number_of_rating;
	}

	/**
	 * Float value from average_rating; the String value comes from getAverageRatingText.
	 */
	public float getAverageRating() {
		return average_rating;
	}

	/**
	 * Text form of the rating, stored apart from the float, so setting one leaves the other
	 * unchanged.
	 */
	public String getAverageRatingText() {
		return averageRating;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	/**
	 * A second float rating beside average_rating; neither is derived from the other here.
	 */
	public float getAverageRatingRaw() {
		return averageRatingRaw;
	}

	public boolean isClubCatchExclusive() {
		return club_catch_exclusive;
	}

	public ClubCatchString getClubCatchDiscountString() {
		return clubCatchDiscountString;
	}

	/**
	 * Stored apart from price; nothing in this class chooses between the club price and the
	 * regular price.
	 */
	public double getClubCatchPrice() {
		return clubCatchPrice;
	}

	public SectionData getSectionData() {
		return section_data;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setAgQuantity(int ag_quantity) {
		this.ag_quantity = ag_quantity;
	}

	public void setPurchaseLimit(int purchase_limit) {
		this.purchase_limit = purchase_limit;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setRrp(double rrp) {
		this.rrp = rrp;
	}

	public void setWasPrice(double wasPrice) {
		this.wasPrice = wasPrice;
	}

	public void setDiscountPercent(int discountPercent) {
		this.discountPercent = discountPercent;
	}

	public void setImageThumbnail(String image_thumbnail) {
		this.image_thumbnail = image_thumbnail;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setBrandName(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setProductId(int product_id) {
		this.product_id = product_id;
	}

	public void setHasAttributes(boolean hasAttributes) {
		this.hasAttributes = hasAttributes;
	}

	public void setNumberOfRatings(int number_of_rating) {
		this.number_of_rating = number_of_rating;
	}

	public void setAverageRating(float average_rating) {
		this.average_rating = average_rating;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	public void setAverageRatingText(String averageRating) {
		this.averageRating = averageRating;
	}

	public void setAverageRatingRaw(float averageRatingRaw) {
		this.averageRatingRaw = averageRatingRaw;
	}

	public void setClubCatchExclusive(boolean club_catch_exclusive) {
		this.club_catch_exclusive = club_catch_exclusive;
	}

	public void setClubCatchDiscountString(ClubCatchString clubCatchDiscountString) {
		this.clubCatchDiscountString = clubCatchDiscountString;
	}

	public void setClubCatchPrice(double clubCatchPrice) {
		this.clubCatchPrice = clubCatchPrice;
	}

	/**
	 * Stores the given SectionData by reference, so later changes to it show through this Item.
	 */
	public void setSectionData(SectionData section_data) {
		this.section_data = section_data;
	}
}
