/*
 * Membership tests by linear scan. The object overload matches null with null and otherwise uses
 * equals. The int overload compares with ==.
 */
package cn.renridex.streamer;

class ArrayUtils {
    public ArrayUtils() {
    }

    /**
     * A null array throws NullPointerException, and an empty array returns false.
     */
    public static <T> boolean contains(T[] array, T t10) {
        for (T t11 : array) {
            if (t11 == null) {
                if (t10 == null) {
                    return true;
                }
            } else if (t10 != null && t11.equals(t10)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(int[] array, int n10) {
        for (int n11 : array) {
            if (n11 == n10) return true;
        }
        return false;
    }
}
