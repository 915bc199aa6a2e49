package com.org.ep.serviceplusapp.model;

/**
 * One banner image: its name, its address and, once downloaded, its encoded bytes.
 */
public class ImageList {
    private String name;
    private byte[] img;
    private String imgURL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }
}
