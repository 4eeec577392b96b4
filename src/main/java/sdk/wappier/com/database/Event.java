/*
 * Mutable holder for one event, with one getter and setter per field and no checks, so each field
 * stays null, and id stays 0, until its setter runs.
 */
package sdk.wappier.com.database;

/**
 * One stored event, plus the package name and UUID that FlushLayer adds before sending it.
 */
public class Event {

	/**
	 * Matches the INTEGER PRIMARY KEY AUTOINCREMENT column id.
	 */
	private int id;
	private String category;
	private String action;
	/**
	 * Time, revenue and the timestamps are Strings because every column but id is TEXT; the tests
	 * compare a revenue of 4.99 as "4.99".
	 */
	private String time;
	private String revenue;
	private String currencyCode;
	private String downloadTime;
	private String firstRunTime;
	private String createdAt;
	/**
	 * packageName and uuid have no column in the events table.
	 */
	private String packageName;
	private String uuid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRevenue() {
		return revenue;
	}

	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getFirstRunTime() {
		return firstRunTime;
	}

	public void setFirstRunTime(String firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
