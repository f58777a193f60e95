package com.privotec.publishingsdk.banners;

public interface BannersConfigurationDelegate {
	/**
	 * startup is true for the first configuration fetch only.
	 */
	void onConfigurationUpdate(boolean startup);
}
