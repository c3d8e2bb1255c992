// Stands in for the host: a service VM, its files unpacked in a folder and reached over SSH on its own address.
package org.fenlario.simulator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.io.FileUtils;
import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Commands run as root in a private mount namespace with the folder as `/`, so nothing lands in the
 * machine's own files; the machine's /usr (less /usr/local, which is the image's) and /dev are bound in.
 */
public class ServiceVm {
    private static final String LAUNCH = "R=$1; for d in /usr/*; do [ \"$d\" = /usr/local ] && continue; "
            + "mkdir -p \"$R$d\"; mount --bind \"$d\" \"$R$d\"; done; "
            + "mount --bind /dev \"$R/dev\"; mount --bind /proc \"$R/proc\"; "
            + "exec chroot \"$R\" env -i PATH=/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin "
            + "HOME=\"$2\" USER=\"$3\" VM_IP=\"$4\" /bin/sh -c \"$5\"";

    private final String ip;
    private final File folder;
    private SshServer sshd;

    public ServiceVm(String ip, File folder) {
        this.ip = ip;
        this.folder = folder.getAbsoluteFile();
    }

    public static ServiceVm create(File image, String ip, File folder) throws IOException, InterruptedException {
        FileUtils.forceMkdir(folder);
        tar("xzf", image.getAbsolutePath(), "-C", folder.getAbsolutePath());
        return new ServiceVm(ip, folder);
    }

    /** Packs an image's files (stubs/images/zcenter or stubs/images/zlr) into the package file that create() takes. */
    public static void pack(File files, File image) throws IOException, InterruptedException {
        tar("czf", image.getAbsolutePath(), "-C", files.getAbsolutePath(), ".");
    }

    private static void tar(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("tar"));
        command.addAll(Arrays.asList(args));
        Process tar = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(tar.getInputStream().readAllBytes());
        if (tar.waitFor() != 0) {
            throw new IOException(String.format("tar %s failed: %s", String.join(" ", args), output));
        }
    }

    public synchronized void start() throws IOException, InterruptedException {
        stop();
        // /run is a fresh tmpfs at every boot, so no pid file outlives a stop.
        FileUtils.deleteDirectory(new File(folder, "run"));
        for (String dir : new String[]{"dev", "proc", "tmp", "run", "etc/ssh"}) {
            FileUtils.forceMkdir(new File(folder, dir));
        }
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(ip);
        sshd.setPort(22);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(folder, "etc/ssh/ssh_host_key").toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> checkPassword(user, password));
        sshd.setPublickeyAuthenticator((user, key, session) -> isAuthorized(user, key));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(folder.toPath()));
        sshd.setCommandFactory(new ScpCommandFactory.Builder()
                .withDelegate((channel, command) -> new VmCommand(command)).build());
        sshd.start();
        if (new File(folder, "etc/rc.local").isFile()) {
            launch("root", "sh /etc/rc.local").waitFor();
        }
    }

    public synchronized void stop() throws IOException {
        if (sshd != null) {
            sshd.stop(true);
            sshd = null;
        }
        if (!folder.exists()) {
            return;
        }
        // Every process whose root is the folder belongs to this VM.
        Path root = folder.toPath().toRealPath();
        ProcessHandle.allProcesses().filter(p -> root.equals(rootOf(p))).forEach(p -> {
            p.destroyForcibly();
            p.onExit().completeOnTimeout(p, 10, TimeUnit.SECONDS).join();
        });
    }

    public synchronized void destroy() throws IOException {
        stop();
        FileUtils.deleteDirectory(folder);
    }

    private static Path rootOf(ProcessHandle process) {
        try {
            return Files.readSymbolicLink(Paths.get("/proc", String.valueOf(process.pid()), "root"));
        } catch (Exception e) {
            return null;
        }
    }

    private Process launch(String user, String command) throws IOException {
        return new ProcessBuilder("unshare", "--mount", "--propagation", "private", "sh", "-c", LAUNCH, "vm",
                folder.getPath(), home(user), user, ip, command)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
    }

    private String[] entry(String file, String user) {
        try {
            return Files.readAllLines(new File(folder, file).toPath()).stream().map(l -> l.split(":"))
                    .filter(f -> f[0].equals(user)).findFirst().orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String home(String user) {
        String[] passwd = entry("etc/passwd", user);
        return passwd == null ? "/" : passwd[5];
    }

    private boolean checkPassword(String user, String password) {
        String[] shadow = entry("etc/shadow", user);
        return shadow != null && shadow[1].startsWith("$") && Crypt.crypt(password, shadow[1]).equals(shadow[1]);
    }

    private boolean isAuthorized(String user, PublicKey key) {
        Path file = new File(folder, home(user) + "/.ssh/authorized_keys").toPath();
        try {
            if (!Files.isRegularFile(file)) {
                return false;
            }
            for (AuthorizedKeyEntry entry : AuthorizedKeyEntry.readAuthorizedKeys(file)) {
                if (KeyUtils.compareKeys(key, entry.resolvePublicKey(null, PublicKeyEntryResolver.IGNORING))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private class VmCommand implements Command {
        private final String command;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;
        private Process process;

        VmCommand(String command) {
            this.command = command;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            process = launch(channel.getSession().getUsername(), command);
            Thread waiter = new Thread(() -> {
                Thread errors = new Thread(() -> copy(process.getErrorStream(), err));
                errors.start();
                copy(process.getInputStream(), out);
                try {
                    errors.join();
                    exit.onExit(process.waitFor());
                } catch (InterruptedException e) {
                    exit.onExit(-1);
                }
            });
            waiter.setDaemon(true);
            waiter.start();
        }

        private void copy(InputStream from, OutputStream to) {
            try {
                from.transferTo(to);
                to.flush();
            } catch (IOException e) {
                // The channel closed under the command; its exit status still ends the session.
            }
        }

        @Override
        public void destroy(ChannelSession channel) {
            process.destroyForcibly();
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        @Override
        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }
    }
}
