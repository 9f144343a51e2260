package com.telvelix.config.ui;

/**
 * The YellowDog settings are edited on the Cloud Sync tab (CloudSyncConfigurationView); this
 * class only names the YellowDog posts in the log.
 */
public class YellowDogConfigurationView {
}
