package com.cynonex.im.sdk.entity.rich;

import java.io.Serializable;

/**
 * Text style of a rich-text element; color is a "#RRGGBB" text.
 */
public class Style implements Serializable {
    private boolean bold;
    private boolean italic;
    private boolean strike;
    private boolean underline;
    private String color;

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isStrike() {
        return strike;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
