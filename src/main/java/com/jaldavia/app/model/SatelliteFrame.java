/* One satellite frame: the layer name for the tile template and its time (HH:mm). */
package com.jaldavia.app.model;

public class SatelliteFrame {
    public String layername;
    public String time;

    public String time() {
        return time;
    }
}
