/*
 * Serializable holder of six independent boolean color flags, each with a getter and a setter. All
 * flags start false, and nothing stops several from being set at once.
 */
package com.telvelix.model.util;

import java.io.Serializable;

public class ColorPref implements Serializable {

	private boolean blueFlag;
	private boolean greenFlag;
	private boolean orangeFlag;
	private boolean purpleFlag;
	private boolean redFlag;
	private boolean yellowFlag;

	public boolean isBlueFlag() {
		return blueFlag;
	}

	public void setBlueFlag(boolean blueFlag) {
		this.blueFlag = blueFlag;
	}

	public boolean isGreenFlag() {
		return greenFlag;
	}

	public void setGreenFlag(boolean greenFlag) {
		this.greenFlag = greenFlag;
	}

	public boolean isOrangeFlag() {
		return orangeFlag;
	}

	public void setOrangeFlag(boolean orangeFlag) {
		this.orangeFlag = orangeFlag;
	}

	public boolean isPurpleFlag() {
		return purpleFlag;
	}

	public void setPurpleFlag(boolean purpleFlag) {
		this.purpleFlag = purpleFlag;
	}

	public boolean isRedFlag() {
		return redFlag;
	}

	public void setRedFlag(boolean redFlag) {
		this.redFlag = redFlag;
	}

	public boolean isYellowFlag() {
		return yellowFlag;
	}

	public void setYellowFlag(boolean yellowFlag) {
		this.yellowFlag = yellowFlag;
	}
}
