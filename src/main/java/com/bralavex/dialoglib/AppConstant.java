/*
 * Holds string constants; EMAIL_FEEDBACK is the recipient MyDialog passes to its mail helpers.
 */
package com.bralavex.dialoglib;

public class AppConstant {
    public static final String EMAIL_FEEDBACK = "feedback@studio.example";
    public static final String APP_NAME = "contact@studio.example";

    public AppConstant() {
    }
}
