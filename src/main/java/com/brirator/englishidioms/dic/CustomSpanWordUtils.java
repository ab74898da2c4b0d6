/*
 * Turns a TextView's text into per-word click targets. init copies the text into a
 * SpannableString, clears its own earlier word spans, and attaches a WordSpan to each regex match
 * that overlaps no other clickable span. Each span carries its matched word and the listener, and
 * LinkMovementMethod routes taps to WordSpan.onClick. Calling init again on the same view replaces
 * the earlier word spans.
 */
package com.brirator.englishidioms.dic;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes every word of a TextView tappable, sending the tapped word to a TranslateWordListenner.
 * Existing links (URLSpan or other ClickableSpan) are kept and their words are left alone.
 */
public class CustomSpanWordUtils {

    /**
     * Matches letters with one optional apostrophe part: "don't" is one word, "rock-and-roll"
     * gives three, and digits are skipped.
     */
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+('[A-Za-z]+)?");

    public static void init(TextView tv, TranslateWordListenner listener) {
        // Spans already on the text are copied along, so insideLink can check them.
        SpannableString spannable = new SpannableString(tv.getText());
        // Drop the word spans of an earlier call, so they do not pile up.
        for (WordSpan old : spannable.getSpans(0, spannable.length(), WordSpan.class)) {
            spannable.removeSpan(old);
        }
        Matcher matcher = WORD.matcher(spannable);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // A word that overlaps any other clickable span keeps that span's click instead.
            if (insideLink(spannable, start, end)) {
                continue;
            }
            spannable.setSpan(new WordSpan(matcher.group(), listener), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The SPANNABLE buffer type keeps the spans attached once the text is shown.
        tv.setText(spannable, TextView.BufferType.SPANNABLE);
        // Without this movement method, ClickableSpans receive no taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static boolean insideLink(Spanned spanned, int start, int end) {
        // URLSpan extends ClickableSpan, so this covers both.
        for (ClickableSpan span : spanned.getSpans(start, end, ClickableSpan.class)) {
            if (!(span instanceof WordSpan)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Span for one word; looks like plain text.
     */
    private static class WordSpan extends ClickableSpan {
        private final String word;
        private final TranslateWordListenner listener;

        WordSpan(String word, TranslateWordListenner listener) {
            this.word = word;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // The word was captured when the span was created, so later edits to the text do not
            // change it.
            listener.translateWord(word);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keep the normal text look: no link colour, no underline.
            ds.setUnderlineText(false);
        }
    }
}
