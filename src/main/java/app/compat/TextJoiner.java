package app.compat;

/* Joins the parts of file paths and serial numbers */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /** "value-label-process", e.g. "1a2b-Android-id-main". */
    public static String joinLabeled(String value, String label, String process) {
        return value + "-" + label + "-" + process;
    }
}
