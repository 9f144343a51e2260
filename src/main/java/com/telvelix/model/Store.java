package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import com.telvelix.PosException;
import com.telvelix.util.AESencrp;

// Settings live in the store's properties; the YellowDog settings are kept there under
// "yellowdog.*".
@Entity
@Table(name = "STORE")
public class Store extends PropertyEntity {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A store without this setting allows members to be created.
	 */
	public boolean hasCreateMemberPermission() {
		return getBooleanProperty("member.create.allowed", true);
	}

	/**
	 * Off unless "creditcard.surcharge.enabled" is set to "true".
	 */
	public boolean isEnableCreditCardSurcharge() {
		return getBooleanProperty("creditcard.surcharge.enabled", false);
	}

	// The surcharge in percent for a card type ("creditcard.surcharge.VISA"), else the store's
	// general rate ("creditcard.surcharge.percentage"), else 0.
	public Double getPercentagesAmountByCardType(String cardType) {
		// A null card type looks up "creditcard.surcharge.null".
		String value = getProperty("creditcard.surcharge." + cardType);
		if (value == null)
			value = getProperty("creditcard.surcharge.percentage");
		// A non-numeric value also gives 0; a card-type entry that is present but not numeric does
		// not fall back to the general rate.
		return NumberUtils.toDouble(value, 0);
	}

	public String getClientId() {
		return getProperty("yellowdog.clientId");
	}

	public void setClientId(String clientId) {
		addProperty("yellowdog.clientId", clientId);
	}

	// The password is kept encrypted with AESencrp; one saved before that is read as it is.
	public String getClientPassword() {
		// A missing password is turned into an empty string, so decrypt never gets null.
		String password = StringUtils.defaultString(getProperty("yellowdog.password"));
		try {
			return AESencrp.decrypt(password);
		} catch (PosException | IllegalArgumentException e) {
			return password;
		}
	}

	public void setClientPassword(String password) {
		// Always written encrypted; read it back through getClientPassword.
		addProperty("yellowdog.password", AESencrp.encrypt(password));
	}

	public String getYellowDogUserName() {
		return getProperty("yellowdog.username");
	}

	public void setYellowDogUserName(String userName) {
		addProperty("yellowdog.username", userName);
	}

	public String getYellowDogsTokenUrl() {
		return getProperty("yellowdog.tokenUrl");
	}

	public void setYellowDogsTokenUrl(String url) {
		addProperty("yellowdog.tokenUrl", url);
	}

	public String getYellowDogsFetchUrl() {
		return getProperty("yellowdog.fetchUrl");
	}

	public void setYellowDogsFetchUrl(String url) {
		addProperty("yellowdog.fetchUrl", url);
	}

	@Override
	public String toString() {
		return name;
	}
}
