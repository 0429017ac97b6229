/* The user id the alerts backend hands out. */
package com.jaldavia.app.model;

public class Guid {
    public String guid;
}
