package com.dradazo.gbrowser;

public class Settings {
    /**
     * Size, in dp, of the square that a picked portrait is cropped to.
     */
    public static final int[] PORTRAIT_SIZE = {120, 120};
}
