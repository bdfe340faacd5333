/*
 * Front end of the process-wide request queue. It stores outgoing HTTP requests through
 * QueueMessageDataSource and starts D360RequestService to send them. The singleton is created on
 * the first getInstance and captures the SDK application context at that moment. If the context or
 * the data source is missing then, isInitialized stays false, and every method becomes a no-op
 * that returns null or 0. getInstance also opens the database connection on every call.
 */
package de.d360.android.sdk.v2.net;

import android.content.Context;
import android.content.Intent;

import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.SQLHelper;
import de.d360.android.sdk.v2.storage.db.datasource.QueueMessageDataSource;
import de.d360.android.sdk.v2.storage.db.model.QueueMessageModel;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

public class Queue {

	/**
	 * The holder class delays building the Queue until the first getInstance, and JVM class
	 * initialisation makes that creation happen exactly once.
	 */
	private static class InstanceHolder {
		private static Queue instance = new Queue();
	}

	protected Context context = null;
	private QueueMessageDataSource dataSource = null;
	private boolean isInitialized = false;

	Queue() {
		this.context = D360SdkInternalCore.getApplicationContext();
		if (this.context != null) {
			this.dataSource = QueueMessageDataSource.getInstance();
		}
		if (this.dataSource != null) {
			this.isInitialized = true;
		}
	}

	public static Queue getInstance() {
		InstanceHolder.instance.openDbConnection();
		return InstanceHolder.instance;
	}

	/**
	 * Adds request to request queue
	 */
	public void addToHttpQueue(QueueMessageModel queueMessage) {
		// No service start is requested while the requestServiceForRequest flag is set; the
		// message is left in storage.
		if (this.isInitialized
				&& !Manager.getInstance().isRunning("requestServiceForRequest")) {
			Intent intent = null;
			if (queueMessage != null) {
				intent = new Intent(D360SdkInternalCore.getApplicationContext(),
						D360RequestService.class);
				intent.putExtra(D360RequestService.QUEUE_ID,
						queueMessage.getId());
				// The service reads this "action" extra because the intent has no action of its
				// own, and it routes it to processEventsQueue.
				intent.putExtra(("action"), D360RequestService.ACTION_KEY_SEND_EVENT);
			}

			if (D360SdkInternalCore.getApplicationContext() != null && intent != null) {
				D360Log
						.i("(Queue#addToHttpQueue()) Starting request service");
				D360SdkInternalCore.getApplicationContext().startService(intent);
			}
		}
	}

	/**
	 * Creates a queue message and sends to request queue
	 * 
	 * @param url
	 *            request url
	 * @param method
	 *            request method
	 * @param payload
	 *            request payload(body)
	 */
	public void addToHttpQueue(String url, String method, String payload) {
		if (this.isInitialized) {
			// The message is stored before any service start, so it stays in the database even if
			// no service is started.
			QueueMessageModel queueMesg = this.dataSource.createQueueMessage(url,
					method, payload);
			if (queueMesg != null) {
				D360Log.i("(Queue#addToQueue()) Queue object created: "
						+ queueMesg.toString());
				addToHttpQueue(queueMesg);
			} else {
				D360Log.e("(Queue#addToHttpQueue()) Can't send ");
			}
		}
	}

	/**
	 * The synchronized methods serialise the data-source calls made through this shared instance.
	 */
	public synchronized int deleteQueueMessage(QueueMessageModel queueMessage) {
		int affectedRows = 0;
		if (this.isInitialized)
			affectedRows = this.dataSource.deleteQueueMessage(queueMessage);
		return affectedRows;
	}

	public synchronized QueueMessageModel getNextQueuedMessage() {
		QueueMessageModel queueMessage = null;
		if (this.isInitialized)
			queueMessage = this.dataSource.getNextQueueMessage();
		return queueMessage;
	}

	public synchronized QueueMessageModel getQueuedMessage(long id) {
		QueueMessageModel queueMessage = null;
		if (this.isInitialized)
			queueMessage = this.dataSource.findOne(id);
		return queueMessage;
	}

	protected void openDbConnection() {
		if (this.isInitialized)
			SQLHelper.getInstance().openDbConnection();
	}

	public void start() {
		if (this.isInitialized) {
			// Sent messages are cleared first. Then, if the device is online and at least one
			// message is pending, a single service start sends the whole sendable set.
			this.dataSource.clearSentQueueMessages();
			if (RequestUtils.hasInternetConnection()) {
				QueueMessageModel qm = getNextQueuedMessage();
				if (qm != null) {
					D360Log
							.i("(Queue#start()) Has some queue messages, processing");
					addToHttpQueue(qm);
				}
			}
		}
	}

	public synchronized QueueMessageModel updateQueueMessage(
			QueueMessageModel queueMsg) {
		QueueMessageModel queueMessage = null;
		if (this.isInitialized)
			queueMessage = this.dataSource.updateQueueMessage(queueMsg);
		return queueMessage;
	}
}
