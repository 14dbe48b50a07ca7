package com.zalrato.parents.whitelabel;

/**
 * Picks the white label of the build flavor, named by the system property "zalrato.flavor"; with
 * none the default white label is used.
 */
public class DEWhiteLabelFactory {

    public static String FLAVOR_REDEDALTRO = System.getProperty("zalrato.flavor", "default");

    private static final DEWhiteLabelDefault whiteLabelDefault = new DEWhiteLabelDefault();

    public static DEWhiteLabelInterface getWhiteLabel() {
        switch (FLAVOR_REDEDALTRO) {
            case "florestaEncantada":
                return new DEWhiteLabelFlorestaEncantada();
            case "fundamental":
                return new DEWhiteLabelFundamental();
            case "losango":
                return new DEWhiteLabelLosango();
            case "miguelCervantes":
                return new DEWhiteLabelMiguelCervantes();
            case "monteAlegre":
                return new DEWhiteLabelMonteAlegre();
            default:
                return whiteLabelDefault;
        }
    }

    public static DEWhiteLabelDefault getWhiteLabelDefault() {
        return whiteLabelDefault;
    }

    /**
     * The generic app: neither a school's own bundle nor the unified app.
     */
    public static boolean isDefault() {
        return "default".equals(FLAVOR_REDEDALTRO);
    }

    public static boolean isUnificado() {
        return "unificado".equals(FLAVOR_REDEDALTRO);
    }

    /**
     * A school's own app, published under its own bundle.
     */
    public static boolean isCustomBundleApp() {
        return !isDefault() && !isUnificado();
    }
}
