/*
 * Event callbacks per namespace: every method takes the namespace id first, then one changed value
 * or the SubscribeResult items involved, except onMessagesCleared, which takes the id alone. None
 * of the fourteen methods has a default, so an implementer supplies them all or extends
 * NoOpDataListener.
 */
package listener;

import java.util.List;

import app.message.SubscribeResult;

public interface DataListener {

	public void onNameChanged(int namespaceId, String name);
	public void onProgressChanged(int namespaceId, int progressType);
	public void onStatusChanged(int namespaceId, int status);
	public void onTitleChanged(int namespaceId, String title);

	public void onMessagesLoaded(int namespaceId, List<SubscribeResult> mResultLs);
	public void onMessagesRefreshed(int namespaceId, List<SubscribeResult> mResultLs);
	public void onMessagesFailed(int namespaceId, List<SubscribeResult> items);
	public void onMessagesSynced(int namespaceId, List<SubscribeResult> items);

	public void onMessagesInserted(int namespaceId, List<SubscribeResult> items);
	public void onMessagesUpdated(int namespaceId, List<SubscribeResult> items);
	public void onMessagesDeleted(int namespaceId, List<SubscribeResult> items);

	public void onMessagesAdded(int namespaceId, List<SubscribeResult> items);
	public void onMessagesRemoved(int namespaceId, List<SubscribeResult> removeItems);
	public void onMessagesCleared(int namespaceId);
}
