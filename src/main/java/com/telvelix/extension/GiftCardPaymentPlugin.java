package com.telvelix.extension;

import com.telvelix.config.ui.ConfigurationView;
import com.telvelix.payment.AbstractPaymentPlugin;
import com.telvelix.ui.views.payment.GiftCardProcessor;

/**
 * A gift card system. When shouldShowCardInputProcessor() is true the payment view asks for the
 * card number and pays through getProcessor() instead of calling pay.
 */
public abstract class GiftCardPaymentPlugin extends AbstractPaymentPlugin {

	public abstract String getId();

	public abstract String getProductName();

	/**
	 * Building the settings panel may throw, so callers must handle the failure.
	 */
	public abstract ConfigurationView getConfigurationPane() throws Exception;

	/**
	 * Used in place of pay when card input is shown.
	 */
	public abstract GiftCardProcessor getProcessor();

	public abstract boolean shouldShowCardInputProcessor();
}
