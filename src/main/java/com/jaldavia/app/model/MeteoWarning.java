/* The weather warnings of a place: one element per warning. */
package com.jaldavia.app.model;

import java.util.List;

public class MeteoWarning {
    public List<WarningElement> elements;
}
