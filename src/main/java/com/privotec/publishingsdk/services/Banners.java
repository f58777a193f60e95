/*
 * Declares banner control: show and hide, state queries, placement, scaling, ad height and
 * language.
 */
package com.privotec.publishingsdk.services;

public interface Banners {
	boolean show();

	void hide();

	boolean isShown();

	boolean isActive();

	boolean isAlignedToTop();

	boolean shouldScaleScene();

	float getAdHeight();

	boolean isBlockingViewNeeded();

	void setLanguage(String language);
}
