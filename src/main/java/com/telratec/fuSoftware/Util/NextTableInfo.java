package com.telratec.fuSoftware.Util;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Where the next table of a PDF export starts: its y position and page.
 */
public class NextTableInfo {
    private final float yEnd;
    private final PDPage currentPage;

    public NextTableInfo(float yEnd, PDPage currentPage) {
        this.yEnd = yEnd;
        this.currentPage = currentPage;
    }

    public float getyEnd() {
        return yEnd;
    }

    public PDPage getCurrentPage() {
        return currentPage;
    }
}
