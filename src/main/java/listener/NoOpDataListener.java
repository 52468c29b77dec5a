/*
 * Gives every DataListener method an empty body, so a subclass overrides only the events it needs
 * and all others are ignored.
 */
package listener;

import java.util.List;

import app.message.SubscribeResult;

public class NoOpDataListener implements DataListener {
	@Override
	public void onNameChanged(int namespaceId, String name) {
	}

	@Override
	public void onProgressChanged(int namespaceId, int progress) {
	}

	@Override
	public void onStatusChanged(int namespaceId, int status) {
	}

	@Override
	public void onTitleChanged(int namespaceId, String title) {
	}

	@Override
	public void onMessagesLoaded(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesRefreshed(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesFailed(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesSynced(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesUpdated(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesDeleted(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesAdded(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesRemoved(int namespaceId, List<SubscribeResult> removeItems) {
	}

	@Override
	public void onMessagesInserted(int namespaceId, List<SubscribeResult> items) {
	}

	@Override
	public void onMessagesCleared(int namespaceId) {
	}
}
