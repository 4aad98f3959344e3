/*
 * Base web address, kept in a public static field that is not final.
 */
package com.obvalio.apk_demo_15053441001;

public class MyUrl {

    public static String web_url = "http://www.shop-host.example";
    
}
