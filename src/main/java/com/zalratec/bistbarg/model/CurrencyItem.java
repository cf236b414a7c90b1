package com.zalratec.bistbarg.model;

/**
 * A currency or coin with its displayed value, as the server sends them.
 */
public class CurrencyItem {

    private String name;
    /**
     * The value stays the text the server sent; nothing here parses it as a number.
     */
    private String value;

    public CurrencyItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
