/*
 * Callback contract that reports only success or failure of an operation, carrying no data.
 */
package com.calnonia.ismpbc.model;

public interface ResultListener {
	void onSuccess();

	void onFailure();
}
