// Stands in for the host: the management node's SSH key pair, made once in its data folder.
package org.fenlario.core.ansible;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;

public class AnsibleFacade {
    private String privateKey;
    private String publicKey;

    public synchronized String getPrivateKey() {
        load();
        return privateKey;
    }

    public synchronized String getPublicKey() {
        load();
        return publicKey;
    }

    private void load() {
        if (privateKey != null) {
            return;
        }
        File dir = new File(System.getProperty("dataDir", "data"), "ansible");
        File privateFile = new File(dir, "id_rsa");
        File publicFile = new File(dir, "id_rsa.pub");
        try {
            if (!privateFile.exists()) {
                dir.mkdirs();
                KeyPair pair = KeyUtils.generateKeyPair(KeyPairProvider.SSH_RSA, 2048);
                try (OutputStream out = new FileOutputStream(publicFile)) {
                    OpenSSHKeyPairResourceWriter.INSTANCE.writePublicKey(pair, "management-node", out);
                }
                try (OutputStream out = new FileOutputStream(privateFile)) {
                    OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "management-node", null, out);
                }
            }
            privateKey = new String(Files.readAllBytes(privateFile.toPath()), StandardCharsets.UTF_8);
            publicKey = new String(Files.readAllBytes(publicFile.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new IllegalStateException(String.format("cannot make the node key pair in %s: %s", dir, e.getMessage()), e);
        }
    }
}
