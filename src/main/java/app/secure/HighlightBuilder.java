/*
 * Builds a SpannableString from a base text by applying the SpanStyle entries in the order they
 * were added. Each entry searches the text for its match string and puts colour, background, size,
 * bold, typeface and click spans on the hits it selects. Callers create a style with styleOf or
 * the constructor, chain its setters, pass it to add, then call build. Each build starts from a
 * fresh SpannableString, so later styles stack on earlier ones only within one build.
 */
package app.secure;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Styles the occurrences of a text inside a base text (search highlighting, links, hints).
 * The int passed with a style picks the occurrence: 0 = the first, n = the (n+1)th, negative (-2) = all.
 */
public class HighlightBuilder {

    public enum MatchMode { CaseSensitive, IgnoreCase }

    public interface ClickListener {
        void onClick();
    }

    private final Context context;
    private final String text;
    private final MatchMode matchMode;
    private final List<SpanStyle> styles = new ArrayList<>();

    public HighlightBuilder(Context context, String text) {
        this(context, text, MatchMode.CaseSensitive);
    }

    public HighlightBuilder(Context context, String text, MatchMode matchMode) {
        this.context = context;
        // A null text becomes "", so build never sees null.
        this.text = text == null ? "" : text;
        this.matchMode = matchMode;
    }

    public static SpanStyle styleOf(String text, int occurrence) {
        return new SpanStyle(text, occurrence);
    }

    public void add(SpanStyle style) {
        styles.add(style);
    }

    public SpannableString build() {
        SpannableString result = new SpannableString(text);
        boolean ignoreCase = matchMode == MatchMode.IgnoreCase;
        String haystack = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        for (SpanStyle style : styles) {
            // An empty needle would be found at every index, and with start + 0 the loop would
            // never move on.
            if (style.match == null || style.match.isEmpty()) continue;
            String needle = ignoreCase ? style.match.toLowerCase(Locale.ROOT) : style.match;
            int count = 0;
            // The search resumes after the end of the previous hit, so hits never overlap: "aa" in
            // "aaaa" is found at 0 and 2, never at 1 or 3.
            for (int start = haystack.indexOf(needle); start >= 0; start = haystack.indexOf(needle, start + needle.length())) {
                // With occurrence 1 in "a b a", the hit at 0 is skipped (count 0), the span goes
                // on the hit at 4 (count 1), and the loop stops. A negative occurrence styles
                // every hit and never breaks.
                if (style.occurrence < 0 || style.occurrence == count) {
                    style.apply(result, start, start + needle.length());
                    if (style.occurrence >= 0) break;
                }
                count++;
            }
        }
        return result;
    }

    /** Fluent description of one style. */
    public static class SpanStyle {
        private String match;
        private final int occurrence;
        /**
         * Integer so that null means unset, while 0 stays usable as a colour value.
         */
        private Integer color;
        private Integer background;
        /**
         * 0 means no size span; size() rounds, so 14.6 becomes 15.
         */
        private int sizeDp;
        private boolean bold;
        private Typeface typeface;
        private ClickListener clickListener;

        public SpanStyle(String match, int occurrence) {
            this.match = match;
            this.occurrence = occurrence;
        }

        public SpanStyle matching(String match) { this.match = match; return this; }
        public SpanStyle bold(boolean bold) { this.bold = bold; return this; }
        public SpanStyle color(int color) { this.color = color; return this; }
        public SpanStyle background(int color) { this.background = color; return this; }
        public SpanStyle size(float dp) { this.sizeDp = Math.round(dp); return this; }
        public SpanStyle typeface(Typeface typeface) { this.typeface = typeface; return this; }
        public SpanStyle onClick(ClickListener listener) { this.clickListener = listener; return this; }

        void apply(SpannableString s, int start, int end) {
            // EXCLUSIVE_EXCLUSIVE: text inserted later at either edge of a hit is not styled.
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (color != null) s.setSpan(new ForegroundColorSpan(color), start, end, flags);
            if (background != null) s.setSpan(new BackgroundColorSpan(background), start, end, flags);
            // Passing true makes AbsoluteSizeSpan read the size as dp rather than pixels.
            if (sizeDp > 0) s.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, flags);
            if (bold) s.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
            if (typeface != null) {
                final Typeface tf = typeface;
                // Setting the typeface both when measuring and when drawing makes the line layout
                // use the new font's metrics.
                s.setSpan(new MetricAffectingSpan() {
                    @Override
                    public void updateMeasureState(TextPaint paint) { paint.setTypeface(tf); }

                    @Override
                    public void updateDrawState(TextPaint paint) { paint.setTypeface(tf); }
                }, start, end, flags);
            }
            if (clickListener != null) {
                // Copied into finals, so the span keeps the listener and colour that were set at
                // build time, even if this SpanStyle changes afterwards.
                final ClickListener listener = clickListener;
                final Integer linkColor = color;
                s.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) { listener.onClick(); }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        // The superclass applies the link colour and underline; a set colour then
                        // replaces only the colour, and the underline stays. Taps reach the
                        // listener only when the TextView uses a LinkMovementMethod.
                        super.updateDrawState(paint);
                        if (linkColor != null) paint.setColor(linkColor);
                    }
                }, start, end, flags);
            }
        }
    }
}
