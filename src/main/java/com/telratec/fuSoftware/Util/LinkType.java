package com.telratec.fuSoftware.Util;

/**
 * The property of a register that a {@link StaticLink} binds.
 */
public enum LinkType {
    MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, REPRESENTATION
}
