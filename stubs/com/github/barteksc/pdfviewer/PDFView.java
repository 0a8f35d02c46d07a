/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer, not served here; its fork
 * needs pdfium's Android-only native library). Only the members the app calls: fromFile(..) with its
 * Configurator, and getPageCount(). Renders the file's pages with Android's PdfRenderer, one under the other
 * at the view's width, scrolling vertically; the OnDrawListener draws over every page shown, and a tap on a
 * link of the document (PdfRenderer reads links from Android 15 on) goes to the LinkHandler. A file that
 * can't be rendered (also under Robolectric, which has no PDF renderer) is logged and leaves the view empty.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ScrollView {

    private PdfRenderer renderer;
    private int[][] pageSizes = new int[0][];
    private final List<List<PdfDocument.Link>> links = new ArrayList<>();
    private final SparseArray<Bitmap> rendered = new SparseArray<>();
    private LinkHandler linkHandler;
    private OnDrawListener onDrawAllListener;
    private final GestureDetector tapDetector;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        addView(new View(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int width = MeasureSpec.getSize(widthSpec);
                setMeasuredDimension(width, Math.round(pageTop(pageSizes.length, width)));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                drawPages(canvas, getWidth());
            }
        }, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return tapLink(e.getX(), e.getY() + getScrollY());
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageSizes.length;
    }

    /**
     * There is no pinch or double-tap zoom here, which the library offers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) renderer.close();
        renderer = null;
    }

    private float pageHeight(int page, int width) {
        return width * (float) pageSizes[page][1] / pageSizes[page][0];
    }

    private float pageTop(int page, int width) {
        float top = 0;
        for (int i = 0; i < page; i++) top += pageHeight(i, width);
        return top;
    }

    private void drawPages(Canvas canvas, int width) {
        Rect visible = canvas.getClipBounds();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < pageSizes.length; i++) {
            float top = pageTop(i, width);
            Bitmap page = rendered.get(i);
            if (top >= visible.bottom || top + pageHeight(i, width) <= visible.top) {
                rendered.remove(i);
                continue;
            }
            // Pages are rendered here on the UI thread while drawing, where the library renders
            // them in the background.
            if ((page == null || page.getWidth() != width) && renderer != null) {
                page = Bitmap.createBitmap(width, Math.max(1, Math.round(pageHeight(i, width))), Bitmap.Config.ARGB_8888);
                page.eraseColor(Color.WHITE);
                try (PdfRenderer.Page pdfPage = renderer.openPage(i)) {
                    pdfPage.render(page, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
                rendered.put(i, page);
            }
            if (page != null) canvas.drawBitmap(page, 0, top, null);
            shown.add(i);
        }
        if (onDrawAllListener == null) return;
        for (int i : shown) {
            canvas.save();
            canvas.translate(0, pageTop(i, width));
            onDrawAllListener.onLayerDrawn(canvas, width, pageHeight(i, width), i);
            canvas.restore();
        }
    }

    private boolean tapLink(float x, float y) {
        int width = getWidth();
        // With no LinkHandler set a link tap does nothing, where the library falls back to its
        // default handler.
        for (int i = 0; i < pageSizes.length && linkHandler != null; i++) {
            float top = pageTop(i, width), scale = (float) pageSizes[i][0] / width;
            if (y < top || y >= top + pageHeight(i, width)) continue;
            for (PdfDocument.Link link : links.get(i)) {
                if (link.getBounds().contains(x * scale, (y - top) * scale)) {
                    linkHandler.handleLinkEvent(new LinkTapEvent(link));
                    return true;
                }
            }
        }
        return false;
    }

    private void load(File file) throws IOException {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        int[][] sizes = new int[renderer.getPageCount()][];
        links.clear();
        for (int i = 0; i < sizes.length; i++) {
            List<PdfDocument.Link> pageLinks = new ArrayList<>();
            try (PdfRenderer.Page page = renderer.openPage(i)) {
                sizes[i] = new int[]{page.getWidth(), page.getHeight()};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    for (PdfPageLinkContent content : page.getLinkContents()) {
                        for (RectF bounds : content.getBounds()) {
                            pageLinks.add(new PdfDocument.Link(bounds, content.getUri().toString()));
                        }
                    }
                }
            }
            links.add(pageLinks);
        }
        pageSizes = sizes;
        rendered.clear();
        getChildAt(0).requestLayout();
        getChildAt(0).invalidate();
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /** PdfRenderer draws a page's annotations in its display mode anyway. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator linkHandler(LinkHandler linkHandler) {
            PDFView.this.linkHandler = linkHandler;
            return this;
        }

        public Configurator onDrawAll(OnDrawListener onDrawAllListener) {
            PDFView.this.onDrawAllListener = onDrawAllListener;
            return this;
        }

        /** Like the library, a file that can't be read is logged and leaves the view empty. */
        public void load() {
            try {
                PDFView.this.load(file);
            } catch (IOException | RuntimeException | LinkageError e) {
                Log.e("PDFView", "load pdf error", e);
            }
        }
    }
}
