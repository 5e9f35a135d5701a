/*
 * Lazily created singleton that loads seven resource bundles once. On each call it picks the
 * register-data pair that matches the selected device model. The ST300 bundles take the ST600
 * bundles as parent, so a key absent from an ST300 file is looked up in the ST600 file.
 */
package com.telratec.fuSoftware.Util;

import java.util.ResourceBundle;

/**
 * Holds the resource bundles: the texts of the user interface and the register data of each device model.
 */
public class I18nUtils {
    private static I18nUtils instance;
    /**
     * Field initializers run in declaration order when the single instance is built. A missing
     * bundle makes getBundle throw MissingResourceException out of the first getInstance call.
     */
    private final ReferenceResourceBundle names = load("i18n/names", null);
    private final ReferenceResourceBundle generalRegisterInfo500 = load("i18n/device_information_500", null);
    private final ReferenceResourceBundle langRegisterInfo500 = load("i18n/register_information_500", null);
    private final ReferenceResourceBundle generalRegisterInfo600 = load("i18n/device_information_600", null);
    private final ReferenceResourceBundle langRegisterInfo600 = load("i18n/register_information_600", null);
    /**
     * The ST600 fields are declared above, so they are already loaded here; moving them below
     * would pass null and drop the fallback.
     */
    private final ReferenceResourceBundle generalRegisterInfo300 = load("i18n/device_information_300", generalRegisterInfo600);
    private final ReferenceResourceBundle langRegisterInfo300 = load("i18n/register_information_300", langRegisterInfo600);

    private I18nUtils() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized I18nUtils getInstance() {
        if (instance == null) {
            instance = new I18nUtils();
        }
        return instance;
    }

    private static ReferenceResourceBundle load(String baseName, ReferenceResourceBundle parent) {
        return new ReferenceResourceBundle(ResourceBundle.getBundle(baseName), parent);
    }

    public ReferenceResourceBundle getNames() {
        return names;
    }

    /**
     * Chosen anew on every call from the selected model; any name other than ST300 or ST600,
     * including ST500, gets the 500 bundle. A null model makes the switch throw
     * NullPointerException.
     */
    public ReferenceResourceBundle getGeneralRegisterInfo() {
        switch (SerialIOUtils.getInstance().getSelectedDeviceModel()) {
            case "ST300":
                return generalRegisterInfo300;
            case "ST600":
                return generalRegisterInfo600;
            default:
                return generalRegisterInfo500;
        }
    }

    public ReferenceResourceBundle getLangRegisterInfo() {
        switch (SerialIOUtils.getInstance().getSelectedDeviceModel()) {
            case "ST300":
                return langRegisterInfo300;
            case "ST600":
                return langRegisterInfo600;
            default:
                return langRegisterInfo500;
        }
    }

    public ReferenceResourceBundle getGeneralRegisterInfo300() {
        return generalRegisterInfo300;
    }

    public ReferenceResourceBundle getLangRegisterInfo300() {
        return langRegisterInfo300;
    }

    public ReferenceResourceBundle getGeneralRegisterInfo500() {
        return generalRegisterInfo500;
    }

    public ReferenceResourceBundle getLangRegisterInfo500() {
        return langRegisterInfo500;
    }

    public ReferenceResourceBundle getGeneralRegisterInfo600() {
        return generalRegisterInfo600;
    }

    public ReferenceResourceBundle getLangRegisterInfo600() {
        return langRegisterInfo600;
    }
}
