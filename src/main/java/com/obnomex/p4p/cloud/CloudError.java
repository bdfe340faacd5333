/*
 * Describes a cloud failure and posts it as an evCloudManagerError event. Each static helper fills
 * in the code, type and message from its inputs: postException uses code 1, postError 2,
 * postSyncError 3, postFileError 5 and postUnknown 6. The helpers that take a throwable use its
 * class name as the type.
 */
package com.obnomex.p4p.cloud;

import com.obnomex.events.EventCenter;

import java.util.List;

public class CloudError {
	private CloudManager manager;
	private int code;
	private String type, message;
	private Throwable cause;
	private CloudSync media;
	private CloudFile file;
	private List<CloudError> subErrors; 
	
	public CloudError(CloudManager manager, int code, String type, String message, Throwable cause, CloudSync media, CloudFile file) {
		this.manager = manager;
		this.code = code;
		this.type = type;
		this.message = message;
		this.cause = cause;
		this.media = media;
		this.file = file;
	}
	
	public static void postError(CloudManager manager, String type, String message, Throwable cause) {
		EventCenter.post("evCloudManagerError", new CloudError(
				manager, 2, type, message, cause, null, null));
	}
	
	public static void postException(CloudManager manager, Throwable t) {
		EventCenter.post("evCloudManagerError", new CloudError(
				manager, 1, t.getClass().getName(), t.getMessage(), t, null, null));
	}
	
	/**
	 * Carries no cause; the individual failures travel in subErrors, which is set after
	 * construction.
	 */
	public static void postSyncError(CloudManager manager, CloudSync sync, List<CloudError> errors) {
		CloudError ce = new CloudError(
				manager, 3, "sync error", "check sub errors for details", null, sync, null);
		ce.subErrors = errors;
		EventCenter.post("evCloudManagerError", ce);
	}
	
	/**
	 * Keeps the failing file with the error.
	 */
	public static void postFileError(CloudManager manager, CloudFile file, Throwable t) {
		EventCenter.post("evCloudManagerError", new CloudError(
				manager, 5, t.getClass().getName(), t.getMessage(), t, null, file));
	}
	
	public static void postUnknown(CloudManager manager, Throwable t) {
		EventCenter.post("evCloudManagerError", new CloudError(
				manager, 6, t.getClass().getName(), t.getMessage(), t, null, null));
	}
}
