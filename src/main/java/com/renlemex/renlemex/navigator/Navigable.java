package com.renlemex.renlemex.navigator;

/**
 * Implemented by the activity or parent fragment that performs the routing a Navigator describes.
 */
public interface Navigable {

    /**
     * Govern routing here.
     * Do NOT call navigate() while using this method, as this may result in an endless loop.
     * @param navigator The object interacting with the interface
     */
    public void navigate(Navigator navigator);

}
