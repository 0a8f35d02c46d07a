/*
 * Stand-in for AndroidPdfViewer's LinkTapEvent (com.github.barteksc:android-pdf-viewer, not served here):
 * the link that the user tapped.
 */
package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

public class LinkTapEvent {
    private final PdfDocument.Link link;

    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
