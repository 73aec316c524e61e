package com.alvovex.treasureseeker.system;

/**
 * Addresses of the game's server for the old request stack.
 */
public class AppProperties {

    /** Form posts with service=com.alvovex.Area.call go here. */
    public static final String HTTP_ADDRESS = "http://api.app.example/service";

    /** The PHP pages lie under this address; it ends with "/". */
    public static final String HTTP_ADDRESS_PHP = "http://api.app.example/php/";
}
