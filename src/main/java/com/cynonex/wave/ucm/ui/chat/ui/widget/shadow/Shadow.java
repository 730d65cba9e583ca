/*
 * Fluent interface for setting shadow blur radius, shadow radius, color and x and y offsets. Each
 * setter returns the Shadow for chaining, some overloads also take an int unit, and commit ends
 * the chain.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.shadow;

public interface Shadow {

    Shadow setBlurRadius(float blurRadius);

    Shadow setBlurRadius(int unit, float blurRadius);

    Shadow setShadowRadius(float shadowRadius);

    Shadow setShadowRadius(int unit, float shadowRadius);

    Shadow setShadowColor(int shadowColor);

    Shadow setShadowColorRes(int resId);

    Shadow setXOffset(float offset);

    Shadow setXOffset(int unit, float offset);

    Shadow setYOffset(float offset);

    Shadow setYOffset(int unit, float offset);

    void commit();

}
