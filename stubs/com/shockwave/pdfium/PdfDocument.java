/*
 * Stand-in for PdfiumAndroid's PdfDocument (com.github.barteksc:pdfium-android, not served here): only its
 * Link, the target of a link on a page, which the PDFView stand-in reads with Android's PdfRenderer.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;

public class PdfDocument {

    public static class Link {
        private final RectF bounds;
        private final String uri;

        public Link(RectF bounds, String uri) {
            this.bounds = bounds;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public String getUri() {
            return uri;
        }
    }
}
