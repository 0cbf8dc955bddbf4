/*
 * Callbacks MyDialog fires when a rating dialog shows, rates, cancels or classifies the rating.
 */
package com.bralavex.dialoglib;

public interface RateInterface {

    void showRate();

    void onRate();

    void onCancel();

    void checkRate(String rate);
}
