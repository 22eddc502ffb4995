/*
 * Uses a local front proxy serving a temporary folder to test the "list" command and the
 * BankReceiptDownload atom. The folder "in" holds two PDFs, a text file and an empty PDF, and
 * x.pdf sits one level above it. Listing can filter by suffix. A download writes only inside the
 * given backup folder and rejects a name that climbs out of "in" or an empty file with
 * ReceiptException. The caller's EBContext charset and response-log flag are the same after
 * success and after failure.
 */
package kd.ebg.receipt.business.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.frontproxy.FrontProxyServer;
import kd.ebg.receipt.business.receipt.atom.impl.BankReceiptDownload;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

@ExtendWith(OutputCaptureExtension.class)
class FrontProxyTest extends ReceiptTestBase {

    @TempDir
    Path root;

    private HttpServer frontProxy;

    @BeforeEach
    void startFrontProxy() throws Exception {
        Files.createDirectories(root.resolve("in"));
        Files.writeString(root.resolve("in/a.pdf"), "receipt a");
        Files.writeString(root.resolve("in/b.txt"), "receipt b");
        Files.writeString(root.resolve("in/empty.pdf"), "");
        Files.writeString(root.resolve("x.pdf"), "outside");
        // Port 0 picks a free port; the L1 settings below are pointed at it so every request for
        // login L1 reaches this server.
        frontProxy = FrontProxyServer.start(0, root.toString());
        config("V1", "L1", "front_proxy_ip", "127.0.0.1");
        config("V1", "L1", "front_proxy_port", frontProxy.getAddress().getPort());
    }

    @AfterEach
    void stopFrontProxy() {
        // Stops the server after each test to free its port.
        frontProxy.stop(0);
    }

    @Test
    void listPrintsTheFolderAndOnlyTheSuffixWhenGiven(CapturedOutput output) {
        int before = output.getOut().length();
        command("list", "L1", "in");
        // x.pdf, one level above "in", is not listed.
        assertEquals(List.of("a.pdf", "b.txt", "empty.pdf"), printed(output, before));
        before = output.getOut().length();
        command("list", "L1", "in", "pdf");
        // The suffix keeps the empty PDF too; size plays no part in listing.
        assertEquals(List.of("a.pdf", "empty.pdf"), printed(output, before));
    }

    /**
     * Calls the download atom directly rather than through a command, so it relies on the
     * EBContext the test has set up.
     */
    private void download(String fileName, String bakFilePath) {
        new BankReceiptDownload().doBiz(BankReceiptRequest.builder()
                .paramsMap(Map.of("fileName", fileName, "frontProxyPath", "in", "bakFilePath", bakFilePath)).build());
    }

    @Test
    void downloadWritesInsideTheBackupFolderOnlyAndRestoresTheContext() throws Exception {
        // The context must name the tenant and login L1 so the front-proxy settings resolve.
        EBContext.setContext(EBContext.builder().customID(TENANT).bankLoginID("L1").build());
        // GBK is set so the test can see that the download puts the caller's charset back.
        EBContext.getContext().setCharsetName("GBK");
        String bak = root.resolve("bak/A1").toString();

        download("a.pdf", bak);
        assertEquals("receipt a", Files.readString(Path.of(bak, "a.pdf")));
        assertEquals("GBK", EBContext.getContext().getCharsetName());
        assertFalse(EBContext.getContext().isRemoveWriteResponseLog());

        // "../x.pdf" points outside "in"; it is rejected and nothing is written next to the backup
        // folder.
        assertThrows(ReceiptException.class, () -> download("../x.pdf", bak));
        assertFalse(Files.exists(root.resolve("bak/x.pdf")));
        // An empty file is rejected and not written.
        assertThrows(ReceiptException.class, () -> download("empty.pdf", bak));
        assertFalse(Files.exists(Path.of(bak, "empty.pdf")));
        // The context is unchanged after the failed downloads as well.
        assertEquals("GBK", EBContext.getContext().getCharsetName());
        assertFalse(EBContext.getContext().isRemoveWriteResponseLog());
    }
}
