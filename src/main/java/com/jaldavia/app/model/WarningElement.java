/* One weather warning: its colour (yellow, orange, red), title and short title. */
package com.jaldavia.app.model;

public class WarningElement {
    public String color;
    public String title;
    public String mobileTitle;

    public WarningElement() {
    }
}
