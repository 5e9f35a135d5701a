package com.telratec.fuSoftware.Util;

/**
 * The dialog a register is edited with.
 */
public enum PreferredEditor {
    SPINNER_EDIT, HEX_SPINNER_EDIT, LIST_EDIT, CUSTOM_LIST_EDIT, HEX_BITMASK, MULTI_PART, HEX_MULTI_PART,
    BYTE_MULTI_PART, ST600_MULTI_PART, ST300_MULTI_PART, NON_EDITABLE
}
