package com.lorbedor.test.event;

/**
 * The page asks to save the picture at imgUrl.
 */
public class SavePicEvent {
    private final String imgUrl;

    public SavePicEvent(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
