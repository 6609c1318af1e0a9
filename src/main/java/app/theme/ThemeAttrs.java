/*
 * Holds two static integer arrays of identifiers that are shared as constants.
 */
package app.theme;

public abstract class ThemeAttrs {
    public static final int[] primaryAttrIds = {2130969172, 2130969569};
    public static final int[] secondaryAttrIds = {16842931, 2130969184, 2130969185, 2130969186, 2130969231, 2130969240, 2130969241};
}
