/*
 * Tests ReferenceResourceBundle, which expands ${key} references in values, looking keys up in its
 * own bundle and in an optional parent. Two in-memory bundles are built, and the child refers to
 * keys of its own and of the parent. The tests check plain and nested expansion, fallback to the
 * parent, and a MissingResourceException for unknown keys.
 */
package com.telratec.fuSoftware.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class ReferenceResourceBundleTest {

    /**
     * Wraps fixed key-value pairs in a ListResourceBundle; the parent may be null, as for the top
     * bundle.
     */
    private static ReferenceResourceBundle bundle(Object[][] contents, ReferenceResourceBundle parent) {
        return new ReferenceResourceBundle(new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return contents;
            }
        }, parent);
    }

    private final ReferenceResourceBundle parent = bundle(new Object[][]{{"list", "a;b"}, {"unit", "Hz"}}, null);
    private final ReferenceResourceBundle child = bundle(new Object[][]{
            {"own", "x"}, {"both", "${own} and ${list} in ${unit}"}, {"nested", "[${both}]"}, {"broken", "${none}"}}, parent);

    @Test
    void resolvesReferencesInTheBundleAndItsParent() {
        assertEquals("x and a;b in Hz", child.getReferenceString("both"));
        // "nested" holds [${both}], and the references inside both are expanded in turn, giving [x
        // and a;b in Hz].
        assertEquals("[x and a;b in Hz]", child.getReferenceString("nested"));
        // A key the child lacks is found in the parent.
        assertEquals("Hz", child.getReferenceString("unit"));
    }

    @Test
    void missingKeysThrow() {
        assertThrows(MissingResourceException.class, () -> child.getReferenceString("none"));
        // A value that names an unknown key throws as well, instead of keeping the ${none} text.
        assertThrows(MissingResourceException.class, () -> child.getReferenceString("broken"));
    }
}
