package com.telratec.fuSoftware.Util;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A resource bundle whose values may reference other keys as <code>${other.key}</code>; the references are
 * resolved in this bundle or its parent by {@link #getReferenceString(String)}.
 */
public class ReferenceResourceBundle extends ResourceBundle {
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");
    private final ResourceBundle bundle;

    public ReferenceResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public ReferenceResourceBundle(ResourceBundle bundle, ReferenceResourceBundle parent) {
        this(bundle);
        setParent(parent);
    }

    /**
     * Gets the value of the key with every reference replaced by the value of the referenced key.
     *
     * @throws MissingResourceException if the key or a referenced key is missing
     */
    public String getReferenceString(String key) {
        Matcher matcher = REFERENCE.matcher(getString(key));
        StringBuilder resolved = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(getReferenceString(matcher.group(1))));
        }
        matcher.appendTail(resolved);
        return resolved.toString();
    }

    @Override
    protected Object handleGetObject(String key) {
        return bundle.containsKey(key) ? bundle.getObject(key) : null;
    }

    @Override
    public Enumeration<String> getKeys() {
        return bundle.getKeys();
    }
}
