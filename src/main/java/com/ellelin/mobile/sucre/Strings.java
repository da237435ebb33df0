package com.ellelin.mobile.sucre;

public final class Strings {

    /**
     * Replaces each "{}" in turn with the next argument. Example: ("{} of {}", 1, 2) gives
     * "1 of 2". Placeholders without an argument stay as they are; extra arguments are dropped.
     */
    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (arg < args.length && (at = pattern.indexOf("{}", from)) >= 0) {
            sb.append(pattern, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(pattern.substring(from)).toString();
    }
}
