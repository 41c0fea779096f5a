/*
 * Declares an empty public class whose only member is a no-argument constructor.
 */
package com.luck.picture.lib;

public class PictureBaseActivity_$$ExternalSynthetic0 {
  public PictureBaseActivity_$$ExternalSynthetic0() {
  }
}
