/*
 * Abstract base whose subclasses each report an int view type through getViewType.
 */
package com.renlemex.renlemex.data.entity;

public abstract class ListItem {

    abstract public int getViewType();
}
