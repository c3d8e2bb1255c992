// Stands in for the host: the outcome of one SSH command or copy.
package org.fenlario.utils.ssh;

public class SshResult {
    private final int returnCode;
    private final String stdout;
    private final String stderr;
    private final String exitErrorMessage;
    private final boolean sshFailure;

    SshResult(int returnCode, String stdout, String stderr, String exitErrorMessage, boolean sshFailure) {
        this.returnCode = returnCode;
        this.stdout = stdout;
        this.stderr = stderr;
        this.exitErrorMessage = exitErrorMessage;
        this.sshFailure = sshFailure;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getStdout() {
        return stdout;
    }

    public String getStderr() {
        return stderr;
    }

    public String getExitErrorMessage() {
        return exitErrorMessage;
    }

    public boolean isSshFailure() {
        return sshFailure;
    }
}
