package com.belvonia.madanbazar.modules.panel.model;

/**
 * One upgrade plan of an ad, as the plans API answers it.
 */
public class PlanAds {

    private String type;
    private String content;
    private String price;
    private String active;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getActive() {
        return active;
    }
}
