package com.dravodex.adianteapps.lib.instapic.model;

/**
 * One skin: the FileStorage name of its downloaded image.
 */
public class InstapicSkin {
	private final String imageFileName;

	public InstapicSkin(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getImageFileName() {
		return imageFileName;
	}
}
