package c.d.a.a.c.g;

/**
 * Stand-in for Google's argument check, under the name GoogleSigninActivity calls.
 */
public class b0 {
    public static void b(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
