/*
 * Contract for the local event store: one save method per event category, a read-all method, and
 * deletion of single events or all of them.
 */
package sdk.wappier.com.database;

import java.util.List;

public interface IDatabaseLayer {

	public List<Event> getDatabaseEvents();
	public void saveTrackTimeEvent(String time);
	public void saveFirstRunEvent(String downloadTimeStamp, String firstRunTimeStamp);
	public void saveInAppActionEvent(String action);
	public void savePurchaseEvent(double revenue, String currencyCode);
	public void deleteEvent(Event event);
	public void deleteEvents();
}
