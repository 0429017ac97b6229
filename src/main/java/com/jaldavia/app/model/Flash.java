/* A lightning strike handed to the lightning map as an intent extra (Serializable). */
package com.jaldavia.app.model;

import java.io.Serializable;

public class Flash implements Serializable {
    public double latitude;
    public double longitude;
    public String key;
    public boolean forceShow;

    public void setKey(String key) {
        this.key = key;
    }
}
