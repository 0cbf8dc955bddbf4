package com.syneno.blurimage.blur.tiltShift.data;

/**
 * A class to hold a point.
 */
public class Point {

  public float x;
  public float y;

  /**
   * Updates both coordinates in place on this mutable instance.
   */
  public void setPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
