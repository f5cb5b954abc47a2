package com.syrolix.geo;

import com.syrolix.util.EpiException;

/**
 * A location on the OS National Grid, in metres east and north of the grid's origin.
 */
public class OsGridRef {
    protected long easting;
    protected long northing;

    public OsGridRef(long easting, long northing) {
        this.easting = easting;
        this.northing = northing;
    }

    public long getEasting() {
        return easting;
    }

    public long getNorthing() {
        return northing;
    }

    /**
     * Parse a grid reference, either letters and digits ("SK 12345 67890", "SK1267")
     * or a plain easting and northing ("412345,367890").
     */
    public static OsGridRef parse(String ref) {
        String s = ref.trim().toUpperCase();
        if (s.matches("\\d+(\\.\\d+)?[ ,]+\\d+(\\.\\d+)?")) {
            String[] parts = s.split("[ ,]+");
            return new OsGridRef(Math.round(Double.parseDouble(parts[0])), Math.round(Double.parseDouble(parts[1])));
        }
        s = s.replace(" ", "");
        if (!s.matches("[A-Z]{2}(\\d\\d)*")) {
            throw new EpiException("Illegal grid reference: " + ref);
        }
        int l1 = letterIndex(s.charAt(0));
        int l2 = letterIndex(s.charAt(1));
        long e100km = ((l1 - 2) % 5) * 5 + (l2 % 5);
        long n100km = (19 - (l1 / 5) * 5) - (l2 / 5);
        String digits = s.substring(2);
        int half = digits.length() / 2;
        return new OsGridRef(e100km * 100000 + metres(digits.substring(0, half)), n100km * 100000 + metres(digits.substring(half)));
    }

    private static int letterIndex(char c) {
        int i = c - 'A';
        return i > 7 ? i - 1 : i;  // no letter I on the grid
    }

    private static long metres(String digits) {
        return digits.isEmpty() ? 0 : Long.parseLong((digits + "00000").substring(0, 5));
    }

    /**
     * The 10 figure grid reference, as "SK 12345 67890"
     */
    @Override
    public String toString() {
        int e100k = (int) (easting / 100000);
        int n100k = (int) (northing / 100000);
        int l1 = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5;
        int l2 = (19 - n100k) * 5 % 25 + e100k % 5;
        if (l1 > 7) l1++;
        if (l2 > 7) l2++;
        return String.format("%c%c %05d %05d", (char) ('A' + l1), (char) ('A' + l2), easting % 100000, northing % 100000);
    }
}
