/*
 * Stand-in for AndroidPdfViewer's LinkHandler (com.github.barteksc:android-pdf-viewer, not served here):
 * PDFView hands it each tap on a link of the document.
 */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
