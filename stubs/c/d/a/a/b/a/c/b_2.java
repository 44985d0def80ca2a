package c.d.a.a.b.a.c;

/**
 * Stand-in for a Google sign-in result: b is its status (b() is true on success), c the signed-in
 * account, whose e is the e-mail. A result without an e-mail is a failure.
 */
public class b_2 {
    public final Status b;
    public final Account c;

    public b_2(String email) {
        b = new Status(email != null);
        c = email == null ? null : new Account(email);
    }

    public static class Status {
        public final boolean success;

        public Status(boolean success) {
            this.success = success;
        }

        public boolean b() {
            return success;
        }
    }

    public static class Account {
        public final String e;

        public Account(String email) {
            this.e = email;
        }
    }
}
