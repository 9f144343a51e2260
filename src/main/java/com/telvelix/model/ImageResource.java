/*
 * Stores image bytes in IMAGE_RESOURCE as a large object and turns them into Swing icons on
 * demand.
 */
package com.telvelix.model;

import java.awt.Image;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.swing.ImageIcon;

@Entity
@Table(name = "IMAGE_RESOURCE")
public class ImageResource extends BaseEntity {
	@Lob
	private byte[] imageData;

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public ImageIcon getImageIcon() {
		// A new icon is built from the bytes on each call; null bytes give null.
		return imageData == null ? null : new ImageIcon(imageData);
	}

	public ImageIcon getScaledImage(int width, int height) {
		ImageIcon icon = getImageIcon();
		// Scales to exactly the given size without keeping the aspect ratio, e.g. 210 by 260 for
		// member pictures.
		return icon == null ? null : new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}
}
