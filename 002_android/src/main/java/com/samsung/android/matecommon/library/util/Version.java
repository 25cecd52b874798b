/*
 * Holds a dot-separated numeric version string and orders versions part by part as integers.
 * equals, isOlderThan and isNewerThan all delegate to compareTo, so "1.2" and "1.2.0" are equal.
 */
package com.samsung.android.matecommon.library.util;

public final class Version implements Comparable<Version> {
    public String version;

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        } else if (version.matches("[0-9]+(\\.[0-9]+)*")) {
            this.version = version;
        } else {
            throw new IllegalArgumentException("Invalid version format");
        }
    }

    @Override
    public int compareTo(Version that) {
        if (that == null) {
            return 1;
        }
        String[] thisParts = this.version.split("\\.");
        String[] thatParts = that.version.split("\\.");
        // Missing trailing parts count as 0, and parts compare numerically, so "1.10" is newer
        // than "1.9". A part too large for an int makes parseInt throw NumberFormatException. A
        // null argument sorts below every version.
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart) {
                return -1;
            }
            if (thisPart > thatPart) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        // Only exact Version instances are compared; the comparison is then numeric, not textual.
        if (this.getClass() != that.getClass()) {
            return false;
        }
        return this.compareTo((Version) that) == 0;
    }

    public boolean isOlderThan(Version that) {
        return this.compareTo(that) < 0;
    }

    public boolean isNewerThan(Version that) {
        return this.compareTo(that) > 0;
    }

    // Only the major versions 4 to 11 are named; anything else yields "0".
    @Override
    public String toString() {
        // Because equals compares numerically, "10.0" also prints "10", while "10.1" prints "0".
        if (equals(new Version("11"))) {
            return "11";
        }
        if (equals(new Version("10"))) {
            return "10";
        }
        if (equals(new Version("9"))) {
            return "9";
        }
        if (equals(new Version("8"))) {
            return "8";
        }
        if (equals(new Version("7"))) {
            return "7";
        }
        if (equals(new Version("6"))) {
            return "6";
        }
        if (equals(new Version("5"))) {
            return "5";
        }
        if (equals(new Version("4"))) {
            return "4";
        }
        return "0";
    }
}
