/*
 * Holds two string constants, PDV and ODR, each equal to its own name.
 */
package com.lanrero.logger.analytics.data;

public class PageData {

    public static final String PDV = "PDV";
    public static final String ODR = "ODR";

}
