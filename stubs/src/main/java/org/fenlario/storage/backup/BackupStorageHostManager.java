// Stands in for the host: the backup storage host; it receives uploaded files over HTTP into its folder under the data folder.
package org.fenlario.storage.backup;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.header.AbstractService;
import org.fenlario.header.exception.CloudRuntimeException;
import org.fenlario.header.message.Message;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.storage.backup.BackupStorageConstant;
import org.fenlario.header.storage.backup.DeleteFilesOnBackupStorageHostMsg;
import org.fenlario.header.storage.backup.GetFileDownloadProgressFromBackupStorageHostMsg;
import org.fenlario.header.storage.backup.GetFileDownloadProgressFromBackupStorageHostReply;
import org.fenlario.header.storage.backup.UploadFileToBackupStorageHostMsg;
import org.fenlario.header.storage.backup.UploadFileToBackupStorageHostReply;
import org.springframework.beans.factory.annotation.Autowired;

public class BackupStorageHostManager extends AbstractService {
    // The host's upload records (its port and one file per upload task naming the install path) live in its own folder.
    private static final String RECORDS = "var/lib/upload";

    @Autowired
    private CloudBus bus;
    private HttpServer server;
    // The announced length of each upload being received, by task uuid.
    private final Map<String, Long> expected = new ConcurrentHashMap<>();

    // The host sees this folder under the data folder as its root, as a service VM sees its own folder.
    public static Path onHost(String path) {
        return Paths.get(Platform.getSetting("dataDir"), "backupStorageHost", path);
    }

    private static Path record(String taskUuid) {
        return onHost(RECORDS).resolve(taskUuid);
    }

    private static Path partOf(Path file) {
        return file.resolveSibling(file.getFileName() + ".part");
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg instanceof UploadFileToBackupStorageHostMsg) {
                handle((UploadFileToBackupStorageHostMsg) msg);
            } else if (msg instanceof GetFileDownloadProgressFromBackupStorageHostMsg) {
                handle((GetFileDownloadProgressFromBackupStorageHostMsg) msg);
            } else if (msg instanceof DeleteFilesOnBackupStorageHostMsg) {
                handle((DeleteFilesOnBackupStorageHostMsg) msg);
            } else {
                bus.dealWithUnknownMessage(msg);
            }
        } catch (IOException e) {
            MessageReply reply = new MessageReply();
            reply.setError(Platform.operr("backup storage host failed on %s: %s", msg.getClass().getSimpleName(), e));
            bus.reply(msg, reply);
        }
    }

    // The file is sent later by PUT to the answered url; the record lets a restarted node find the upload again.
    private void handle(UploadFileToBackupStorageHostMsg msg) throws IOException {
        Files.createDirectories(onHost(RECORDS));
        Files.writeString(record(msg.getTaskUuid()), msg.getInstallPath());
        UploadFileToBackupStorageHostReply reply = new UploadFileToBackupStorageHostReply();
        reply.setDirectUploadUrl(String.format("http://127.0.0.1:%d/upload/%s", server.getAddress().getPort(), msg.getTaskUuid()));
        // The backup storage has one host, itself.
        reply.setBackupStorageHostUuid(msg.getBackupStorageUuid());
        bus.reply(msg, reply);
    }

    // A file being received is `<install path>.part`; it takes the install path once its body has ended.
    private void handle(GetFileDownloadProgressFromBackupStorageHostMsg msg) throws IOException {
        GetFileDownloadProgressFromBackupStorageHostReply reply = new GetFileDownloadProgressFromBackupStorageHostReply();
        Path rec = record(msg.getTaskUuid());
        if (!Files.exists(rec)) {
            reply.setError(Platform.operr("no upload task[uuid:%s] on backup storage host[uuid:%s]", msg.getTaskUuid(), msg.getBackupStorageHostUuid()));
            bus.reply(msg, reply);
            return;
        }
        Path file = onHost(Files.readString(rec));
        boolean completed = Files.exists(file);
        Path received = completed ? file : partOf(file);
        reply.setCompleted(completed);
        if (Files.exists(received)) {
            reply.setDownloadSize(Files.size(received));
            reply.setLastOpTime(Files.getLastModifiedTime(received).toMillis());
        }
        Long total = expected.get(msg.getTaskUuid());
        reply.setProgress(completed ? 100 : total == null || total <= 0 ? 0 : (int) (reply.getDownloadSize() * 100 / total));
        bus.reply(msg, reply);
    }

    private void handle(DeleteFilesOnBackupStorageHostMsg msg) throws IOException {
        for (String path : msg.getFilePaths()) {
            Files.deleteIfExists(onHost(path));
            Files.deleteIfExists(partOf(onHost(path)));
            // The upload task of a deleted file takes no more bytes.
            try (DirectoryStream<Path> records = Files.newDirectoryStream(onHost(RECORDS))) {
                for (Path rec : records) {
                    if (path.equals(Files.readString(rec))) {
                        Files.delete(rec);
                        expected.remove(rec.getFileName().toString());
                    }
                }
            }
        }
        bus.reply(msg, new MessageReply());
    }

    // Takes a PUT body, as `curl -T file <url>` sends it, into the task's install path.
    private void receive(HttpExchange ex) throws IOException {
        String taskUuid = ex.getRequestURI().getPath().substring("/upload/".length());
        Path rec = record(taskUuid);
        if (!"PUT".equals(ex.getRequestMethod()) || taskUuid.contains("/") || !Files.exists(rec)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Path file = onHost(Files.readString(rec));
        Files.createDirectories(file.getParent());
        String length = ex.getRequestHeaders().getFirst("Content-Length");
        expected.put(taskUuid, length == null ? 0 : Long.parseLong(length));
        try (InputStream in = ex.getRequestBody()) {
            Files.copy(in, partOf(file), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(partOf(file), file, StandardCopyOption.REPLACE_EXISTING);
        ex.sendResponseHeaders(201, -1);
        ex.close();
    }

    @Override
    public String getId() {
        return bus.makeLocalServiceId(BackupStorageConstant.SERVICE_ID);
    }

    // The upload server listens on the port it had before a restart, so upload urls already handed out still work.
    @Override
    public boolean start() {
        Path port = onHost(RECORDS).resolve("port");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Files.exists(port) ? Integer.parseInt(Files.readString(port)) : 0), 0);
            server.createContext("/upload/", this::receive);
            server.start();
            Files.createDirectories(port.getParent());
            Files.writeString(port, String.valueOf(server.getAddress().getPort()));
        } catch (IOException e) {
            throw new CloudRuntimeException("cannot start the backup storage host's upload server", e);
        }
        return true;
    }

    @Override
    public boolean stop() {
        server.stop(0);
        return true;
    }
}
