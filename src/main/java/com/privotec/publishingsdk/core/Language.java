/*
 * Takes a new language setting for a service.
 */
package com.privotec.publishingsdk.core;

public interface Language {
	void setLanguage(String language);
}
