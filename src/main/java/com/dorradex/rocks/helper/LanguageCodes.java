/*
 * Lists, in a fixed order, the interface language codes the app offers.
 */
package com.dorradex.rocks.helper;

/**
 * Languages the app's interface can be switched to. Codes are lower case and hold no "_".
 */
public class LanguageCodes {

    public static final String[] SUPPORTED = {"en", "de", "fr", "it", "es", "pt", "ru"};
}
