package de.d360.android.sdk.v2.net;

import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.storage.db.model.QueueMessageModel;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Runs one queued message and writes its outcome back to the queue. The message is deleted once it
 * succeeds or reaches the error limit.
 */
public class QueuedHttpRequestGateway {

	/**
	 * Queued HTTP Message
	 */
	private QueueMessageModel message;


	public QueuedHttpRequestGateway(QueueMessageModel message) {
		this.message = message;
	}

	/**
	 * Build date with given delay in future
	 * 
	 * @param delay
	 *            In seconds
	 * @return Date
	 */
	private Date getDateWithDelay(int delay) {
		// Returns null if the calendar rejects the delay; onError then keeps the previous next-try
		// date.
		Date date = null;

		try {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, delay);
			date = calendar.getTime();
		} catch (IllegalArgumentException e) {
			D360Log.e("(D360Date#getNextTryDate()) Invalid argument for calendar class");
		}

		return date;
	}

	/**
	 * Returns an exponentially increasing interval of delays using given error
	 * count
	 * 
	 * @param errorCount
	 * @return seconds
	 */
	private int getDelayFromErrorCount(int errorCount) {
		Random rn = new Random();

		// Example: errorCount 3 gives delay 8, ceiling 30 and floor 6, so the result is 6 to 29
		// seconds; errorCount 10 gives 819 to 1227. The ceiling is never below 30, so nextInt
		// always gets a positive bound.
		final int delay = (int) Math.pow(2, errorCount);
		final int ceiling = Math.max((int) (delay * 1.2), 30);
		final int floor = (int) (delay * 0.8);

		return Math.max(rn.nextInt(ceiling), floor);
	}

	/**
	 * Reschedule the message after a failed request
	 */
	private void onError(D360HttpResponse response) {
		// reschedule
		message.setStatus(4);
		int retryAfter = 0;

		// Format of the retry-after response header is either
		// <http-date> or <delta-seconds>.
		// Retry-After headers are optional.
		int errorCount = message.getErrorCount();
		// A 503 does not count towards the limit and only waits at least the server's Retry-After.
		// Every other failure counts, and the 15th marks the message with status 5.
		if (503 != response.getStatusCode()) {
			errorCount++;
			message.setErrorCount(errorCount);
			if (errorCount >= 15) {
				message.setStatus(5);
			}
		} else {
			retryAfter = response.getRetryAfter();
		}

		int delay = Math.max(getDelayFromErrorCount(errorCount), retryAfter);

		Date date = getDateWithDelay(delay);
		if (date != null) {
			message.setNextTryAfter(date);
		}

		D360SdkInternalCore.getQueue().updateQueueMessage(message);
	}

	/**
	 * On succeeded request
	 */
	private void onSuccess() {
		message.setStatus(3);
		D360SdkInternalCore.getQueue().updateQueueMessage(message);
	}

	/**
	 * Run queued HTTP request
	 */
	public String makeRequest() {
		return makeRequest(0);
	}

	/**
	 * Run queued HTTP request
	 * 
	 * @param httpOption
	 */
	public String makeRequest(int httpOption) {
		String content = "{}";

		// Returns "{}" without touching the message or the queue. The same happens when offline,
		// but the connectivity check is skipped if no application context is set.
		if (message == null || message.getUri() == null) {
			return content;
		}

		// do not run request if there is no internet connection
		if (D360SdkInternalCore.getApplicationContext() != null
				&& !RequestUtils.hasInternetConnection()) {
			return content;
		}

		// Status 2 is saved before the permission check, and every branch below overwrites it.
		message.setStatus(2);
		D360SdkInternalCore.getQueue().updateQueueMessage(message);

		int appFirstStartState;
		boolean startAppFirstStartStateOK = false;

		// the request is only permitted once the CRM first start response has been received
		if (D360SdkInternalCore.getD360SharedPreferences() != null) {
			appFirstStartState = D360SdkInternalCore
					.getD360SharedPreferences().getAppFirstStartState();

			if (appFirstStartState == D360SharedPreferences.APP_FIRST_START_RECEIVED) {
				startAppFirstStartStateOK = true;
			}
		}

		boolean requestPermitted = startAppFirstStartStateOK;

		if (requestPermitted) {
			D360HttpResponse response = HttpRequestGateway.makeRequest(
					message.getUri(), message.getMethod(),
					message.getPayload(), httpOption);

			// A null response means the request could not be built, so it is dropped rather than
			// retried.
			if (null == response) {
				D360Log.d("(QueuedHttpRequestGateway#makeRequest()) Deleting incorrect constructed request");
				D360SdkInternalCore.getQueue().deleteQueueMessage(message);
				return null;
			}

			content = response.getContent();
			int statusCode = response.getStatusCode();

			message.setResponseCode(statusCode);

			if ((200 <= statusCode) && (300 > statusCode)) {
				onSuccess();
			} else {
				onError(response);
			}

		} else {
			// Held back until the CRM first start response is stored; the caller gets null
			// content.
			message.setStatus(1);
			D360SdkInternalCore.getQueue().updateQueueMessage(message);
			content = null;
		}

		// Status 3 comes from onSuccess and 5 from the error limit; both end the message's life in
		// the queue.
		if (3 == message.getStatus()
				|| 5 == message.getStatus()) {
			D360SdkInternalCore.getQueue().deleteQueueMessage(message);
		}

		return content;
	}
}
