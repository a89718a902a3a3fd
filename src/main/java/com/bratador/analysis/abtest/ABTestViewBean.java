/*
 * Pairs each editable view property with a flag. The value fields hold the version's setting, and
 * the flags decide which settings apply. Strings default to empty and numbers to 0, and all flags
 * start false, so a new bean changes nothing. Values and flags are set separately: setting a value
 * does not set its flag.
 */
package com.bratador.analysis.abtest;

/**
 * One edited element of an A/B version, found again by its element tag on its page. Position and
 * size are in dp, text size in px. A Modified flag says the property differs from the origin and
 * is applied (and uploaded) for this version.
 */
public class ABTestViewBean {

    /**
     * This should match the key under which AbTestVersion's map holds this bean.
     */
    private String elementTag = "";
    private String pageName = "";
    private String text = "";
    /**
     * Packed ARGB int. The default 0 is fully transparent black, so read it only when
     * textColorModified is set.
     */
    private int textColor;
    /**
     * In px, unlike the dp geometry fields below.
     */
    private float textSize;
    private String fontFamily = "";
    /**
     * Packed ARGB int, like textColor. The default 0 means nothing until backgroundColorModified
     * is set.
     */
    private int backgroundColor;
    /**
     * In dp, so it must go through DeviceInfo.dpToPx before reaching a view. For example, 100 dp
     * at density 3 becomes 300 px.
     */
    private int width;
    private int height;
    /**
     * dp as a float. x and y go through the same density conversion as width and height.
     */
    private float x;
    private float y;

    /**
     * One flag per value field above. Only properties whose flag is true are applied and uploaded.
     */
    private boolean textModified;
    private boolean textColorModified;
    private boolean textSizeModified;
    private boolean fontFamilyModified;
    private boolean backgroundColorModified;
    private boolean widthModified;
    private boolean heightModified;
    private boolean xModified;
    private boolean yModified;

    public String getElementTag() {
        return elementTag;
    }

    public void setElementTag(String elementTag) {
        this.elementTag = elementTag;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isTextModified() {
        return textModified;
    }

    public void setTextModified(boolean textModified) {
        this.textModified = textModified;
    }

    public boolean isTextColorModified() {
        return textColorModified;
    }

    public void setTextColorModified(boolean textColorModified) {
        this.textColorModified = textColorModified;
    }

    public boolean isTextSizeModified() {
        return textSizeModified;
    }

    public void setTextSizeModified(boolean textSizeModified) {
        this.textSizeModified = textSizeModified;
    }

    public boolean isFontFamilyModified() {
        return fontFamilyModified;
    }

    public void setFontFamilyModified(boolean fontFamilyModified) {
        this.fontFamilyModified = fontFamilyModified;
    }

    public boolean isBackgroundColorModified() {
        return backgroundColorModified;
    }

    public void setBackgroundColorModified(boolean backgroundColorModified) {
        this.backgroundColorModified = backgroundColorModified;
    }

    public boolean isWidthModified() {
        return widthModified;
    }

    public void setWidthModified(boolean widthModified) {
        this.widthModified = widthModified;
    }

    public boolean isHeightModified() {
        return heightModified;
    }

    public void setHeightModified(boolean heightModified) {
        this.heightModified = heightModified;
    }

    public boolean isXModified() {
        return xModified;
    }

    public void setXModified(boolean xModified) {
        this.xModified = xModified;
    }

    public boolean isYModified() {
        return yModified;
    }

    public void setYModified(boolean yModified) {
        this.yModified = yModified;
    }
}
