/* The observed rain radar frames of the last hour. */
package com.jaldavia.app.model;

import java.util.List;

public class Splash1HourAgo {
    public List<Splash.Precip> precip;
}
