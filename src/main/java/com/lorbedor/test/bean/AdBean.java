/*
 * Holds an advertisement's image reference, link and show flag as a plain mutable bean; its string
 * getters return an empty string instead of null.
 */
package com.lorbedor.test.bean;

public class AdBean {
    private String adv_img;
    private boolean adv_show;
    private String adv_url;

    public String getAdv_img() {
        return adv_img==null?"":adv_img;
    }

    public void setAdv_img(String adv_img) {
        this.adv_img = adv_img;
    }

    public String getAdv_url() {
        return adv_url==null?"":adv_url;
    }

    public void setAdv_url(String adv_url) {
        this.adv_url = adv_url;
    }

    public boolean isAdv_show() {
        return adv_show;
    }

    public void setAdv_show(boolean adv_show) {
        this.adv_show = adv_show;
    }
}
