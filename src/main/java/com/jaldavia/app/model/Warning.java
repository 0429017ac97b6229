/*
 * The rain (splash) or lightning (flash) row of a place: colour, text, distance of the nearest
 * strike in km (negative: none), and whether it is active.
 */
package com.jaldavia.app.model;

public class Warning {
    public String color;
    public String text;
    public String distance;
    public boolean active;
    public boolean splashActive;
}
