/*
 * Parses a dotted numeric version and orders it part by part. Trailing zeros and missing parts are
 * treated alike, so equals, hashCode and compareTo agree.
 */
package com.solrenor.data;

import java.util.Arrays;

/** A dotted version number ("1.10.0"), compared number by number; missing parts count as 0. */
public class Version implements Comparable<Version> {
    private final int[] parts;

    public Version(String version) {
        // After trimming, only digits separated by single dots pass, e.g. "1.a" or "1..2" throws;
        // a part beyond int range makes parseInt throw NumberFormatException.
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*"))
            throw new IllegalArgumentException("Invalid version format: " + version);
        String[] split = version.trim().split("\\.");
        int length = split.length;
        // Trailing zeros are dropped so that 1.0 and 1.0.0 are the same version.
        while (length > 1 && Integer.parseInt(split[length - 1]) == 0)
            length--;
        // E.g. "1.10.0" keeps [1, 10], and "0.0" keeps [0] because at least one part always stays.
        parts = new int[length];
        for (int i = 0; i < length; i++)
            parts[i] = Integer.parseInt(split[i]);
    }

    @Override
    public int compareTo(Version that) {
        // The shorter array is padded with 0; 1.10 against 1.9 compares 10 with 9, so 1.10 is the
        // greater version.
        for (int i = 0; i < Math.max(parts.length, that.parts.length); i++) {
            int thisPart = i < parts.length ? parts[i] : 0;
            int thatPart = i < that.parts.length ? that.parts[i] : 0;
            if (thisPart != thatPart)
                return Integer.compare(thisPart, thatPart);
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Version && Arrays.equals(parts, ((Version) that).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }
}
