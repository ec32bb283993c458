package com.jalsabex.shops.product.image;

/**
 * One stored product image: its id and its path relative to the image host.
 */
public class ImageModel {
    String id, image;

    public ImageModel(String id, String image) {
        this.id = id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
