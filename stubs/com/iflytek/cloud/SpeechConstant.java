// Stand-in for the iFlytek speech SDK's SpeechConstant (SDK not served): parameter names.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String DOMAIN = "domain";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
}
