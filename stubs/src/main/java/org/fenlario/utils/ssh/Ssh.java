// Stands in for the host: an SSH client running one command or one scp download.
package org.fenlario.utils.ssh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.time.Duration;
import java.util.EnumSet;
import java.util.Set;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ClientChannel;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.scp.client.ScpClientCreator;

public class Ssh {
    private String hostname;
    private String username;
    private String password;
    private String privateKey;
    private int port = 22;
    private int timeout;
    private int socketTimeout;
    private int execTimeout;
    private boolean suppressException;
    private String command;
    private String remotePath;
    private String localPath;

    public static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public void command(String command) {
        this.command = command;
    }

    public void scpDownload(String remotePath, String localPath) {
        this.remotePath = remotePath;
        this.localPath = localPath;
    }

    public SshResult runAndClose() {
        try (SshClient client = SshClient.setUpDefaultClient()) {
            // Service VMs get a new host key on every deploy, so there is nothing to pin.
            client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
            client.start();
            ClientSession session;
            try {
                session = client.connect(username, hostname, port).verify(Duration.ofSeconds(timeout)).getSession();
                if (privateKey != null) {
                    for (KeyPair key : SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("node"),
                            new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)), null)) {
                        session.addPublicKeyIdentity(key);
                    }
                }
                if (password != null) {
                    session.addPasswordIdentity(password);
                }
                session.auth().verify(Duration.ofSeconds(socketTimeout));
            } catch (Exception e) {
                return fail(new SshResult(-1, "", "", String.format("ssh to %s@%s:%s failed: %s",
                        username, hostname, port, e.getMessage()), true));
            }
            try (ClientSession s = session) {
                return remotePath != null ? download(s) : exec(s);
            }
        } catch (Exception e) {
            return fail(new SshResult(-1, "", "", e.getMessage(), true));
        }
    }

    private SshResult exec(ClientSession session) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        try (ClientChannel channel = session.createExecChannel(command)) {
            channel.setOut(out);
            channel.setErr(err);
            channel.open().verify(Duration.ofSeconds(timeout));
            Set<ClientChannelEvent> events = channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED),
                    Duration.ofSeconds(execTimeout));
            String stdout = out.toString(StandardCharsets.UTF_8);
            String stderr = err.toString(StandardCharsets.UTF_8);
            if (events.contains(ClientChannelEvent.TIMEOUT)) {
                return fail(new SshResult(-1, stdout, stderr,
                        String.format("command timed out after %s seconds", execTimeout), false));
            }
            Integer status = channel.getExitStatus();
            int rc = status == null ? -1 : status;
            return fail(new SshResult(rc, stdout, stderr, rc == 0 ? null : String.format("exit status %s", rc), false));
        }
    }

    private SshResult download(ClientSession session) {
        try {
            ScpClientCreator.instance().createScpClient(session).download(remotePath, Paths.get(localPath));
            return new SshResult(0, "", "", null, false);
        } catch (Exception e) {
            return fail(new SshResult(1, "", "", String.format("scp %s failed: %s", remotePath, e.getMessage()), false));
        }
    }

    private SshResult fail(SshResult result) {
        if (result.getReturnCode() != 0 && !suppressException) {
            throw new IllegalStateException(result.getExitErrorMessage());
        }
        return result;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setExecTimeout(int execTimeout) {
        this.execTimeout = execTimeout;
    }

    public void setSuppressException(boolean suppressException) {
        this.suppressException = suppressException;
    }
}
