package com.cynonex.chat.ui.widget.shadow;

/**
 * Fluent builder for a shadow: every setter returns a Shadow so calls can be chained, and nothing
 * takes effect until commit() is called. The single-argument radius, blur and offset setters take
 * pixels, while the two-argument forms take a unit for dp, sp or px. A blur radius only applies
 * when it is larger than 0.
 */
public interface Shadow {

  /**
   * Color of the shadow.
   * Use {@link #setShadowColorRes(int)} to specify a Color resource.
   */
  Shadow setShadowColor(int color);

  /**
   * See {@link #setShadowColor(int)}
   */
  Shadow setShadowColorRes(int colorRes);

  /**
   * Radius of the shadow.
   * Use {@link #setShadowRadius(int, float)} to specify a radius in dp, sp or px.
   *
   * @param shadowRadius Radius of the shadow, in pixels
   */
  Shadow setShadowRadius(float shadowRadius);

  /**
   * See {@link #setShadowRadius(float)}
   */
  Shadow setShadowRadius(int unit, float shadowRadius);

  /**
   * Fixed blur radius of the shadow for emulating the <b>neon effect</b>.
   * In order to apply this, specify a value larger than 0.
   * Use {@link #setBlurRadius(int, float)} to specify a blur radius in dp, sp or px.
   */
  Shadow setBlurRadius(float blurRadius);

  /**
   * See {@link #setBlurRadius(float)}
   */
  Shadow setBlurRadius(int unit, float blurRadius);

  /**
   * The offset of the shadow in x-direction.
   * Use {@link #setXOffset(int, float)} to specify an offset in dp, sp or px.
   *
   * @param xOffset Offset of the shadow in x-direction, in pixels
   */
  Shadow setXOffset(float xOffset);

  /**
   * See {@link #setXOffset(float)}
   */
  Shadow setXOffset(int unit, float xOffset);

  /**
   * The offset of the shadow in y-direction.
   * Use {@link #setYOffset(int, float)} to specify an offset in dp, sp or px.
   *
   * @param yOffset Offset of the shadow in y-direction, in pixels
   */
  Shadow setYOffset(float yOffset);

  /**
   * See {@link #setYOffset(float)}
   */
  Shadow setYOffset(int unit, float yOffset);


  /**
   * End the shadow description and apply the configuration.
   */
  void commit();
}
