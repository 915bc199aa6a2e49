/*
 * Builds strings of one fixed length by picking each character uniformly from the symbol set with
 * the Random passed in.
 */
package com.org.ep.serviceplusapp.utils;

import java.util.Random;

/**
 * Random strings of a fixed length drawn from the given symbols.
 */
public class RandomString {
    private final Random random;
    private final char[] symbols;
    private final char[] buf;

    public RandomString(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols.toCharArray();
        // Each nextString call overwrites this one buffer, and new String copies it, so strings
        // already returned stay unchanged.
        this.buf = new char[length];
    }

    public String nextString() {
        for (int idx = 0; idx < buf.length; ++idx) {
            buf[idx] = symbols[random.nextInt(symbols.length)];
        }
        return new String(buf);
    }
}
