/*
 * Provides an InputFilter that accepts an edit whole, shortens it or rejects it, so that the
 * resulting text stays within a byte budget. filter totals the bytes of the inserted text and of
 * the text that will remain around it, then compares both with the budget.
 */
package com.motorola.mobiledesktop.desktop.settings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text at maxBytes UTF-8 bytes. Each char counts as 1, 2 or 3 bytes, based on its code
 * unit; each half of a surrogate pair counts as 2, so the pair counts as 4.
 */
public class Utf8ByteLengthFilter implements InputFilter {
    private final int maxBytes;

    /**
     * Package-private, so only classes in this package, such as DeviceNameFilter, can set the
     * budget.
     */
    Utf8ByteLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend
    ) {
        int srcBytes = 0;

        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            srcBytes += c < 0x80 ? 1 : c < 0x800 ? 2 : Character.isSurrogate(c) ? 2 : 3;
        }

        // Characters of dest between dstart and dend are being replaced, so they are skipped and
        // only the text that stays is counted.
        int destBytes = 0;
        int destLength = dest.length();
        for (int i = 0; i < destLength; i++) {
            if (i >= dstart && i < dend) {
                continue;
            }
            char c = dest.charAt(i);
            destBytes += c < 0x80 ? 1 : c < 0x800 ? 2 : Character.isSurrogate(c) ? 2 : 3;
        }

        int remaining = maxBytes - destBytes;
        // An empty result drops the whole insertion when the text that stays already fills the
        // budget.
        if (remaining <= 0) {
            return "";
        }
        // Returning null tells the framework to keep the source unchanged.
        if (remaining >= srcBytes) {
            return null;
        }

        // Otherwise the longest prefix that fits is kept. With maxBytes 248 and 246 bytes staying,
        // inserting é then € leaves remaining at 2; é brings it to 0 and € to -3, so only é is
        // returned.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            remaining -= c < 0x80 ? 1 : c < 0x800 ? 2 : Character.isSurrogate(c) ? 2 : 3;
            if (remaining < 0) {
                // If the char that overflows is the low half of a surrogate pair, its high half is
                // dropped as well, so no lone surrogate is inserted. With remaining 3 and input
                // 'a' plus an emoji: 'a' leaves 2, the high half leaves 0 and the low half goes to
                // -2, so the cut moves back and only 'a' is kept.
                if (i > start && Character.isLowSurrogate(c)
                        && Character.isHighSurrogate(source.charAt(i - 1))) {
                    i--;
                }
                return source.subSequence(start, i);
            }
        }
        return null;
    }
}
