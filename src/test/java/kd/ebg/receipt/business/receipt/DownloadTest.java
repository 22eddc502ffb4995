/*
 * Runs the "download" command for one task end to end, once over SFTP and once through the front
 * proxy, and checks what lands in the backup folder built from bank version, account and day.
 * Before each test the task gets three receipt files: a.pdf exists on the server, b.pdf is already
 * marked uploaded, and c.pdf exists nowhere. Only a.pdf is expected to be copied, and a missing
 * file does not stop the command.
 */
package kd.ebg.receipt.business.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.util.FileSystemUtils;

import kd.ebg.frontproxy.FrontProxyServer;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

@ExtendWith(OutputCaptureExtension.class)
class DownloadTest extends ReceiptTestBase {

    /**
     * This folder lies outside the temporary directory, so it is not removed between tests.
     */
    private static final Path BACKUP = Path.of("target/test-backup/V1/A1/2026-12-01");

    @TempDir
    Path root;

    private DownloadListTask task;

    @BeforeEach
    void taskWithReceiptFiles() throws Exception {
        // Clears earlier results so a file left from another run cannot satisfy the assertions.
        FileSystemUtils.deleteRecursively(BACKUP);
        Files.createDirectories(root.resolve("in"));
        Files.writeString(root.resolve("in/a.pdf"), "receipt a");
        task = task("V1", "L1", "A1", TaskStatus.CREATE);
        for (String fileName : new String[] {"a.pdf", "b.pdf", "c.pdf"}) {
            DownloadListDetail detail = new DownloadListDetail();
            detail.setRefId(task.getId());
            detail.setAccNo("A1");
            detail.setTransDate(DAY);
            detail.setFileName(fileName);
            // b.pdf is marked uploaded and must not be fetched; a.pdf and c.pdf keep the default
            // 0.
            detail.setUploadFlag("b.pdf".equals(fileName) ? UploadStatusEnum.UPLOAD_SUCCESS.getId() : 0);
            save(detail);
        }
    }

    @Test
    void sftpWayDownloadsTheFilesNotYetUploaded(CapturedOutput output) throws Exception {
        SshServer sftp = sftpServer(root);
        try {
            config("V1", "L1", "receipt_achieve_way", "sftp");
            config("V1", "L1", "bank_ftp_ip", "127.0.0.1");
            config("V1", "L1", "bank_ftp_port", sftp.getPort());
            config("V1", "L1", "ftp_user_name", "user");
            config("V1", "L1", "ftp_password", "secret");
            // The SFTP path is absolute from the server root, while the front-proxy test below
            // uses the relative "in".
            config("V1", "L1", "ftp_path", "/in");
            int before = output.getOut().length();

            command("download", task.getId().toString());

            assertEquals("receipt a", Files.readString(BACKUP.resolve("a.pdf")));
            // The uploaded file is skipped.
            assertFalse(Files.exists(BACKUP.resolve("b.pdf")));
            // c.pdf, which is absent on the server, does not appear in the output.
            assertEquals(List.of("a.pdf", "b.pdf", "backup folder: target/test-backup/V1/A1/2026-12-01"), printed(output, before));
        } finally {
            sftp.stop();
        }
    }

    @Test
    void bankLoginWayDownloadsThroughTheFrontProxy() throws Exception {
        HttpServer frontProxy = FrontProxyServer.start(0, root.toString());
        try {
            config("V1", "L1", "receipt_achieve_way", "bank_login");
            config("V1", "L1", "front_proxy_ip", "127.0.0.1");
            config("V1", "L1", "front_proxy_port", frontProxy.getAddress().getPort());
            config("V1", "L1", "ftp_path", "in");

            command("download", task.getId().toString());

            assertEquals("receipt a", Files.readString(BACKUP.resolve("a.pdf")));
            // The command returns normally although c.pdf is missing on the proxy, and no file is
            // written for it.
            assertTrue(Files.notExists(BACKUP.resolve("c.pdf")));
        } finally {
            frontProxy.stop(0);
        }
    }
}
