package com.telratec.fuSoftware.Util;

/**
 * This class should store the information typically for hyperlinks:
 * <ul>
 *     <li>a {@link LinkType}</li>
 *     <li>the text of the link as String.</li>
 * </ul>
 */
public class StaticLink {
    /**
     * Both fields are set only in the constructor, which does not reject null.
     */
    private LinkType linkType;
    private String linkText;

    /**
     * @param linkType Type of the {@link StaticLink}.
     * @param linkText The text of the {@link StaticLink}.
     */
    public StaticLink(LinkType linkType, String linkText) {
        this.linkType = linkType;
        this.linkText = linkText;
    }

    /**
     * @return {@link #linkType}
     */
    public LinkType getLinkType() {
        return linkType;
    }

    /**
     * @return {@link #linkText}
     */
    public String getLinkText() {
        return linkText;
    }
}
