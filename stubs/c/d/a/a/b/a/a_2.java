package c.d.a.a.b.a;

/**
 * Stand-in for Google sign-in's entry points, under the names GoogleSigninActivity uses:
 * g_2 is the sign-in API, h the sign-in client.
 */
public class a_2 {
    public static final Object g_2 = new Object();
    public static final Object h = new c.d.a.a.b.a.c.c.c_2();
}
