/*
 * Keeps the shared-preferences file name in a public static field that any code can reassign.
 */
package com.app.nadergasdriver.utils;

public class Config {
    public static String SHARED_PREF="firebase";//shared prefrence
}
