/*
 * Holds the app's color and text-size palette as an enum of theme constants, plus static fields
 * that mirror whichever constant is active. The static initializer fills those fields from
 * theme_orange, and setThemeId overwrites them when a constant with the requested id exists. View
 * classes read the static fields once while building their views. A theme must therefore be
 * selected before those views are constructed, and views already built keep the old values.
 */
package com.lanvelor.evdevan.core.update;

public class ViewTheme {

    public enum Theme {
        /**
         * Arguments are the id first, then seven ARGB colors, then three text sizes in dp that
         * views pass through ScreenUtil.dpiToPx before using them as pixel sizes. Its id is 0,
         * which matches the initial themeId.
         */
        theme_orange(0x00, 0xFFFFFFFF, 0xFFEB6100, 0xFFF28329, 0xFFC25000, 0xFF000000, 0xFFEC6F00, 0xFFB2B2B2, 20, 19, 23);

        public final int colorBackground;
        public final int colorPrimary;
        public final int colorPrimaryShallow;
        public final int colorPrimaryDark;
        public final int colorTextMain;
        public final int colorTextSpecial;
        public final int colorTextHint;
        public final int sizeTextTitle;
        public final int sizeTextMain;
        public final int sizeTextBigButton;

        /**
         * The key that setThemeId compares against; it is not the enum ordinal.
         */
        public final int themeId;

        private Theme(int theme_id, int colorBackground, int colorPrimary, int colorPrimaryShallow, int colorPrimaryDark, int colorTextMain,
                      int colorTextSpecial,
                      int colorTextHint, int sizeTextTitle, int sizeTextMain, int sizeTextBigButton) {
            this.themeId = theme_id;
            this.colorBackground = colorBackground;
            this.colorPrimary = colorPrimary;
            this.colorPrimaryShallow = colorPrimaryShallow;
            this.colorPrimaryDark = colorPrimaryDark;
            this.colorTextMain = colorTextMain;
            this.colorTextSpecial = colorTextSpecial;
            this.colorTextHint = colorTextHint;
            this.sizeTextTitle = sizeTextTitle;
            this.sizeTextMain = sizeTextMain;
            this.sizeTextBigButton = sizeTextBigButton;
        }
    }

    public static final int width_portrait = 340;
    public static final int height_portrait = 274;

    public static final int width_landscape = 380;
    public static final int height_landscape = 274;

    /**
     * ViewTip chooses between these two widths with ScreenUtil.isLandscape(), giving 168 in
     * landscape and 150 in portrait before dp conversion.
     */
    public static final int width_button_portrait = 150;
    public static final int width_button_landscape = 168;

    /**
     * These are mutable copies of the active theme's values, so views read ViewTheme.colorPrimary
     * directly instead of going through getTheme(). They are not final and change on each matching
     * setThemeId call.
     */
    public static int colorBackground;
    public static int colorPrimary;
    public static int colorPrimaryShallow;
    public static int colorPrimaryDark;
    public static int colorTextMain;
    public static int colorTextSpecial;
    public static int colorTextHint;
    public static int sizeTextTitle;
    public static int sizeTextMain;
    public static int sizeTextBigButton;

    private static int themeId = 0;
    private static Theme theme = Theme.theme_orange;

    /**
     * themeId is stored before the search, so an id with no matching constant still updates
     * themeId while theme and every copied field keep their previous values. With only
     * theme_orange defined, passing 0 reapplies the orange values and any other id changes nothing
     * else.
     */
    public static void setThemeId(int theme_id) {
        themeId = theme_id;
        for (Theme t : Theme.values()) {
            if (t.themeId == theme_id) {
                theme = t;
                colorBackground = t.colorBackground;
                colorPrimary = t.colorPrimary;
                colorPrimaryShallow = t.colorPrimaryShallow;
                colorPrimaryDark = t.colorPrimaryDark;
                colorTextMain = t.colorTextMain;
                colorTextSpecial = t.colorTextSpecial;
                colorTextHint = t.colorTextHint;
                sizeTextTitle = t.sizeTextTitle;
                sizeTextMain = t.sizeTextMain;
                sizeTextBigButton = t.sizeTextBigButton;
            }
        }
    }

    public static Theme getTheme() {
        return theme;
    }

    static {
        // Runs at class initialization after the field initializers, so the copied fields hold
        // theme_orange's values even if setThemeId is never called.
        colorBackground = Theme.theme_orange.colorBackground;
        colorPrimary = Theme.theme_orange.colorPrimary;
        colorPrimaryShallow = Theme.theme_orange.colorPrimaryShallow;
        colorPrimaryDark = Theme.theme_orange.colorPrimaryDark;
        colorTextMain = Theme.theme_orange.colorTextMain;
        colorTextSpecial = Theme.theme_orange.colorTextSpecial;
        colorTextHint = Theme.theme_orange.colorTextHint;
        sizeTextTitle = Theme.theme_orange.sizeTextTitle;
        sizeTextMain = Theme.theme_orange.sizeTextMain;
        sizeTextBigButton = Theme.theme_orange.sizeTextBigButton;
    }
}
