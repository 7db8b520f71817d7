package host;

import java.security.Permission;

/**
 * The program ends its process with System.exit, which under Robolectric would end the test JVM.
 * Named in surefire's argLine as the JVM's security manager: while the system property TRAP is
 * "true", an exit throws a SecurityException that the caller counts as "the process ended";
 * everything else is allowed.
 */
public class ExitGuard extends SecurityManager {
    public static final String TRAP = "exitguard.trap";

    /**
     * Every permission check is allowed, so installing this manager restricts nothing but exit.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        // Boolean.getBoolean is true only when the property reads "true", ignoring case. An unset
        // property lets the exit through.
        if (Boolean.getBoolean(TRAP)) {
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
