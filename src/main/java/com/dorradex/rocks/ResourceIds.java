package com.dorradex.rocks;

/**
 * The styleable arrays the custom views read. Each array lists its attributes in the order of
 * the indices the view passes to TypedArray (see res/values/attrs.xml).
 */
public final class ResourceIds {
    public static final class Styleable {
        public static final int[] FancyRelativeLayout = R.styleable.FancyRelativeLayout;
        public static final int[] FancyBackground = R.styleable.FancyBackground;
        public static final int[] FancyButton = R.styleable.FancyButton;
        public static final int[] FancyImageView = R.styleable.FancyImageView;
        public static final int[] FancyProgressBar = R.styleable.FancyProgressBar;
        public static final int[] PieChart = R.styleable.PieChart;
        public static final int[] SquareLayout = R.styleable.SquareLayout;
        public static final int[] GodRays = R.styleable.GodRays;
        public static final int[] LayerImageView = R.styleable.LayerImageView;
    }
}
