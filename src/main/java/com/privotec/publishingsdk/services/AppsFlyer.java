/*
 * Declares one call that reports a purchase, with price and currency as strings.
 */
package com.privotec.publishingsdk.services;

public interface AppsFlyer {
	void reportPurchase(String price, String currency);
}
