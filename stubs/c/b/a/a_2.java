package c.b.a;

/**
 * Stand-in for the crash-reporting SDK's crash kit that App hands to its start. It does nothing.
 */
public class a_2 {
}
