/*
 * Serves as the singleton DAO for ImageResource, with only the shared GenericDAO reads and writes.
 */
package com.telvelix.model.dao;

import com.telvelix.model.ImageResource;

public class ImageResourceDAO extends GenericDAO<ImageResource> {
	private static final ImageResourceDAO instance = new ImageResourceDAO();

	public ImageResourceDAO() {
		super(ImageResource.class);
	}

	public static ImageResourceDAO getInstance() {
		return instance;
	}
}
