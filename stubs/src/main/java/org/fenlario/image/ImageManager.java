// Stands in for the host: the image service; it keeps image files in the backup storage's folder under the data folder.
package org.fenlario.image;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.AbstractService;
import org.fenlario.header.image.AddImageMsg;
import org.fenlario.header.image.AddImageReply;
import org.fenlario.header.image.ImageBackupStorageRefVO;
import org.fenlario.header.image.ImageConstant;
import org.fenlario.header.image.ImageDeletionMsg;
import org.fenlario.header.image.ImageInventory;
import org.fenlario.header.image.ImageStatus;
import org.fenlario.header.image.ImageVO;
import org.fenlario.header.message.Message;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.storage.backup.BackupStorageAO_;
import org.fenlario.header.storage.backup.BackupStorageState;
import org.fenlario.header.storage.backup.BackupStorageStatus;
import org.fenlario.header.storage.backup.BackupStorageVO;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.storage.backup.BackupStorageHostManager;

public class ImageManager extends AbstractService {
    @Autowired
    private CloudBus bus;
    @Autowired
    private DatabaseFacade dbf;

    @Override
    public void handleMessage(Message msg) {
        if (msg instanceof AddImageMsg) {
            handle((AddImageMsg) msg);
        } else if (msg instanceof ImageDeletionMsg) {
            handle((ImageDeletionMsg) msg);
        } else {
            bus.dealWithUnknownMessage(msg);
        }
    }

    private void handle(AddImageMsg msg) {
        AddImageReply reply = new AddImageReply();
        BackupStorageVO bs = findBackupStorage(msg);
        Path source = localPath(msg.getUrl());
        if (bs == null) {
            reply.setError(Platform.operr("no Enabled and Connected backup storage to add image[%s]", msg.getName()));
        } else if (source == null || !Files.isRegularFile(source)) {
            reply.setError(Platform.operr("cannot find image file of url[%s]", msg.getUrl()));
        } else {
            String uuid = msg.getResourceUuid() == null ? Platform.getUuid() : msg.getResourceUuid();
            Path target = Paths.get(Platform.getSetting("dataDir")).resolve(bs.getUrl())
                    .resolve(String.format("%s.%s", uuid, msg.getFormat())).toAbsolutePath();
            try {
                Files.createDirectories(target.getParent());
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                reply.setInventory(ImageInventory.valueOf(addImage(msg, uuid, bs.getUuid(), target)));
            } catch (IOException e) {
                reply.setError(Platform.operr("cannot copy image file[%s] to backup storage[uuid:%s]: %s", source, bs.getUuid(), e.getMessage()));
            }
        }
        bus.reply(msg, reply);
    }

    private ImageVO addImage(AddImageMsg msg, String uuid, String bsUuid, Path file) throws IOException {
        ImageVO vo = new ImageVO();
        vo.setUuid(uuid);
        vo.setName(msg.getName());
        vo.setDescription(msg.getDescription());
        vo.setStatus(ImageStatus.Ready);
        vo.setFormat(msg.getFormat());
        vo.setMediaType(msg.getMediaType());
        vo.setPlatform(msg.getPlatform());
        vo.setArchitecture(msg.getArchitecture());
        vo.setUrl(msg.getUrl());
        vo.setSize(Files.size(file));
        dbf.persist(vo);
        ImageBackupStorageRefVO ref = new ImageBackupStorageRefVO();
        ref.setImageUuid(uuid);
        ref.setBackupStorageUuid(bsUuid);
        ref.setInstallPath(file.toString());
        ref.setStatus(ImageStatus.Ready);
        dbf.persist(ref);
        return dbf.findByUuid(uuid, ImageVO.class);
    }

    // The first named backup storage, or else any that is Enabled and Connected.
    private BackupStorageVO findBackupStorage(AddImageMsg msg) {
        Q q = Q.New(BackupStorageVO.class)
                .eq(BackupStorageAO_.state, BackupStorageState.Enabled)
                .eq(BackupStorageAO_.status, BackupStorageStatus.Connected);
        if (msg.getBackupStorageUuids() != null && !msg.getBackupStorageUuids().isEmpty()) {
            q.eq(ResourceVO_.uuid, msg.getBackupStorageUuids().get(0));
        }
        return q.find();
    }

    // A file:// url or a plain path names a file on this machine, or one the backup storage host received; other schemes are not served.
    private static Path localPath(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("file:")) {
            Path received = BackupStorageHostManager.onHost(URI.create(url).getPath());
            return Files.exists(received) ? received : Paths.get(URI.create(url));
        }
        return url.contains("://") ? null : new File(url).toPath();
    }

    private void handle(ImageDeletionMsg msg) {
        MessageReply reply = new MessageReply();
        ImageVO vo = dbf.findByUuid(msg.getImageUuid(), ImageVO.class);
        if (vo != null) {
            try {
                for (ImageBackupStorageRefVO ref : vo.getBackupStorageRefs()) {
                    Files.deleteIfExists(Paths.get(ref.getInstallPath()));
                    dbf.remove(ref);
                }
                dbf.remove(vo);
            } catch (IOException e) {
                reply.setError(Platform.operr("cannot delete image[uuid:%s] file: %s", vo.getUuid(), e.getMessage()));
            }
        }
        bus.reply(msg, reply);
    }

    @Override
    public String getId() {
        return bus.makeLocalServiceId(ImageConstant.SERVICE_ID);
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
