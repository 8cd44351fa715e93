/*
 * Plain holder for six integer picture settings of the camera, each with a getter and a setter.
 * Nothing here checks ranges, so any int given is stored and returned unchanged.
 */
package org.britevel.android.model;

/**
 * Picture settings of the Galbedex camera (GalbedexControl.setVideoEffectCfg): each value is sent
 * as two hex digits, style as it is.
 */
public class VideoEffectCfg {
    /**
     * All six fields start at 0 until a setter runs, so an object that is never filled in carries
     * zeros.
     */
    private int tone;
    private int brightness;
    private int saturation;
    private int contrastRatio;
    private int sharpness;
    private int style;

    public int getTone() {
        return tone;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getContrastRatio() {
        return contrastRatio;
    }

    public void setContrastRatio(int contrastRatio) {
        this.contrastRatio = contrastRatio;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
