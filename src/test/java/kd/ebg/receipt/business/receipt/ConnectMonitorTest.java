/*
 * Checks ReceiptDownloadConnectMonitorUtils.testConnect on monitor records pointing at a local
 * front proxy and a local SFTP server. A reachable target is marked "success". An unreachable
 * target, a wrong password or an unknown host key is marked "fail" with the error text saved, and
 * the call throws. A record that no enabled login's settings point to is deleted by the
 * one-argument call, while the call with false throws instead and keeps the record. Each record
 * counts as in use only through the EBConfig settings and bank logins registered first.
 */
package kd.ebg.receipt.business.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import kd.ebg.frontproxy.FrontProxyServer;
import kd.ebg.receipt.business.receipt.utils.ReceiptDownloadConnectMonitorUtils;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;

@ExtendWith(OutputCaptureExtension.class)
class ConnectMonitorTest extends ReceiptTestBase {

    @TempDir
    Path root;

    private final ReceiptDownloadConnectMonitorUtils monitorUtils = new ReceiptDownloadConnectMonitorUtils();

    /**
     * Saves a record on the loopback address with the given way, port and credentials, and returns
     * its generated id.
     */
    private Long monitor(String way, int port, String user, String cipher) {
        ReceiptConnectMonitorInfo info = new ReceiptConnectMonitorInfo();
        info.setReceipt_way(way);
        info.setIp("127.0.0.1");
        info.setPort(String.valueOf(port));
        info.setUser(user);
        info.setCipher(cipher);
        return save(info).getId();
    }

    /**
     * Registers the login as enabled or disabled with account "A-" plus the login, and points its
     * front-proxy settings at the port, so a monitor record on that port is in use only when the
     * login is enabled.
     */
    private void useFrontProxy(String login, boolean enable, int port) {
        bank("V1", login, enable, "A-" + login);
        config("V1", login, "front_proxy_ip", "127.0.0.1");
        config("V1", login, "front_proxy_port", port);
    }

    @Test
    void testConnectMarksAFrontProxyRecordSuccessOrFail(CapturedOutput output) throws Exception {
        // Port 0 lets the system pick a free port, which is read back so both the settings and the
        // record use it.
        HttpServer frontProxy = FrontProxyServer.start(0, root.toString());
        int port = frontProxy.getAddress().getPort();
        useFrontProxy("L1", true, port);
        Long id = monitor("bank_login", port, null, null);
        // Remembers the output length so printed only sees lines written after this point.
        int before = output.getOut().length();

        command("test-connect", id.toString());
        // The command prints the status followed by a space.
        assertEquals(List.of("success "), printed(output, before));

        // With the server stopped, the same record now gets a refused connection.
        frontProxy.stop(0);
        // The failure both throws and is saved: the record then holds "fail" and the exception
        // name.
        assertThrows(RuntimeException.class, () -> monitorUtils.testConnect(id));
        ReceiptConnectMonitorInfo info = find(ReceiptConnectMonitorInfo.class, id);
        assertEquals("fail", info.getMonitor_status());
        assertTrue(info.getError_msg().contains("ConnectException"), info.getError_msg());
    }

    @Test
    void aFrontProxyRecordNoEnabledLoginUsesIsDeletedOrRefused() {
        // Login L2 is disabled and points at port 9; nothing points at port 8.
        useFrontProxy("L2", false, 9);
        Long unused = monitor("bank_login", 8, null, null);
        Long usedByDisabledLogin = monitor("bank_login", 9, null, null);

        // With false, an unused record makes the call throw, and the next assertion shows the
        // record survives.
        assertThrows(RuntimeException.class, () -> monitorUtils.testConnect(unused, false));
        assertNotNull(find(ReceiptConnectMonitorInfo.class, unused));
        // Without the flag, both records are deleted, because a disabled login does not count as a
        // user.
        monitorUtils.testConnect(unused);
        monitorUtils.testConnect(usedByDisabledLogin);
        assertNull(find(ReceiptConnectMonitorInfo.class, unused));
        assertNull(find(ReceiptConnectMonitorInfo.class, usedByDisabledLogin));
    }

    @Test
    void anSftpRecordInUseIsTestedAgainstKnownHostsAndOneUnusedIsDeleted() throws Exception {
        SshServer sftp = sftpServer(root);
        try {
            // An enabled login whose SFTP settings name this server and user "user", so the record
            // below is in use.
            bank("V1", "L1", true, "A1");
            config("V1", "L1", "bank_ftp_ip", "127.0.0.1");
            config("V1", "L1", "bank_ftp_port", sftp.getPort());
            config("V1", "L1", "ftp_user_name", "user");
            Long id = monitor("sftp", sftp.getPort(), "user", "secret");

            monitorUtils.testConnect(id);
            assertEquals("success", find(ReceiptConnectMonitorInfo.class, id).getMonitor_status());

            ReceiptConnectMonitorInfo info = find(ReceiptConnectMonitorInfo.class, id);
            // A wrong password makes the login fail, and the record changes from "success" to
            // "fail".
            info.setCipher("wrong");
            save(info);
            assertThrows(RuntimeException.class, () -> monitorUtils.testConnect(id));
            assertEquals("fail", find(ReceiptConnectMonitorInfo.class, id).getMonitor_status());

            info.setCipher("secret");
            save(info);
            // Emptying the known-hosts file makes the server's key unknown, so even the right
            // password fails with a HostKey error.
            Files.writeString(Path.of(KNOWN_HOSTS), "");
            assertThrows(RuntimeException.class, () -> monitorUtils.testConnect(id, false));
            info = find(ReceiptConnectMonitorInfo.class, id);
            assertEquals("fail", info.getMonitor_status());
            assertTrue(info.getError_msg().contains("HostKey"), info.getError_msg());

            // Same host and port, but user "nobody" matches no login's ftp_user_name, so the
            // record counts as unused and is deleted.
            Long unused = monitor("sftp", sftp.getPort(), "nobody", "secret");
            monitorUtils.testConnect(unused);
            assertNull(find(ReceiptConnectMonitorInfo.class, unused));
        } finally {
            // Stops the server even when an assertion fails, so the port is freed.
            sftp.stop();
        }
    }
}
