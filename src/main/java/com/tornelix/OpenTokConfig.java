/*
 * Holds OpenTok settings: a fixed API key and flag, plus a mutable session id and token.
 */
package com.tornelix;

public class OpenTokConfig {

    public static String SESSION_ID = "";
    public static String TOKEN = "";

    public static final String API_KEY = "YOUR_OPENTOK_API_KEY";
    public static final boolean SUBSCRIBE_TO_SELF = true;
}
