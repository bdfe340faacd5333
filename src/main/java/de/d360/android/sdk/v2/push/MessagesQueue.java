/*
 * Keeps, in static memory shared by the broadcast receiver and the intent service, the D360 pushes
 * waiting to be handled and every key already accepted, the key being a push's "senderId" extra.
 * Adding, popping and the processed check all hold the class lock.
 */
package de.d360.android.sdk.v2.push;

import android.content.Intent;
import android.os.Bundle;

import de.d360.android.sdk.v2.utils.D360Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MessagesQueue {

	private static Map<String, Intent> queue = new HashMap<String, Intent>();
	/**
	 * Keys are only ever added, so each key is accepted at most once for the life of the process.
	 */
	private static Set<String> processed = new TreeSet<String>();

	public static final String
		D360_PUSH_EXTRA_KEY = "d360",
		SENDER_EXTRA_KEY = "senderId";

	/**
	 * Returns null for a null intent, missing or empty extras, or an absent key; Bundle.getString
	 * also gives null when the stored value is not a String.
	 */
	private static String getFieldValue(Intent intent, String key){
		String value = null;
		Bundle bundle = null;

		if(intent != null){
			bundle = intent.getExtras();
		}
		
		if (bundle != null && !bundle.isEmpty() && bundle.containsKey(key)) {
			value = bundle.getString(key);
		}
		
		return value;
	}

	public static String getSenderId(Intent intent){
		return getFieldValue(intent, SENDER_EXTRA_KEY);
	}

	public static String getVersion(Intent intent){
		return getFieldValue(intent, "version");
	}
	
	public static boolean isD360Push(Intent intent){
		String fieldValue = getFieldValue(intent,D360_PUSH_EXTRA_KEY);
		// Compared ignoring case, so "TRUE" also matches, while a boolean extra is not a String
		// and does not.
		return (fieldValue != null && fieldValue.equalsIgnoreCase("true")) ;
	}
	
	synchronized public static void addMessageToQueue(Intent intent){
		String senderId = getSenderId(intent);
		// A null key or one already seen leaves both collections untouched, so a redelivered push
		// is not queued twice.
		if(senderId != null && !processed.contains(senderId)){
			queue.put(senderId, intent);
			processed.add(senderId);
            D360Log.i(_MODULE+"addMessageToQueue()) "+"Adding "+senderId);
		}
	}

	synchronized public static Intent popMessageFromQueue(String senderId){
		Intent result = null;
		if(queue.containsKey(senderId)){
			result = queue.get(senderId);
			queue.remove(senderId);
            D360Log.i(_MODULE+"popMessageFromQueue()) "+"Popping "+senderId);
		}
		return result;
	}
	
	synchronized public static boolean wasProcessed(Intent intent){
		String senderId = getSenderId(intent);
		// A null key never counts as processed.
		return (senderId != null && processed.contains(senderId));
	}

	private static final String _MODULE = "(MessagesQueue#";
}
