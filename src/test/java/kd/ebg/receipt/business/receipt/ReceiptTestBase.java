/*
 * Shared base of the receipt tests. It boots the whole Spring application once on an H2 in-memory
 * database, with backups under target and SFTP host keys read from a file it also writes. Before
 * each test every table is truncated and the per-thread EBContext is dropped, so a test sees only
 * the rows it creates through the save-based helpers. Helpers write a tenant's bank setup, configs
 * and download tasks, run the application with command-line arguments, re-read rows and start a
 * local SFTP server whose key the application then accepts.
 */
package kd.ebg.receipt.business.receipt;

import jakarta.persistence.EntityManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.DefaultApplicationArguments;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.receipt.EBConfig;

/**
 * One in-memory database for all tests, emptied before each; the data of tenant1 (the settings'
 * tenant) is written through the JPA entities.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:receipt;DB_CLOSE_DELAY=-1", "receipt.backup-root=target/test-backup",
        "receipt.sftp-known-hosts=" + ReceiptTestBase.KNOWN_HOSTS})
public abstract class ReceiptTestBase {

    protected static final String TENANT = "tenant1";
    // Every task from task() is dated DAY, so the receipts, details and request dates in the tests
    // use this day.
    protected static final LocalDate DAY = LocalDate.of(2026, 12, 1);
    // The application is given this file as its known-hosts file, and sftpServer overwrites it, so
    // only the key of the latest server started is listed.
    protected static final String KNOWN_HOSTS = "target/test-known-hosts";

    // command() runs this Spring-managed application, so commands act on this test context's
    // database.
    @Autowired
    protected ReceiptApplication app;
    @Autowired
    protected EntityManager entityManager;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private TransactionTemplate transaction;

    @BeforeEach
    void emptyDatabase() {
        // Tables are listed from H2's PUBLIC schema rather than named one by one, so tables of new
        // entities are emptied too. Without this step, rows would survive between tests, because
        // DB_CLOSE_DELAY=-1 keeps the database for the life of the shared context.
        jdbc.queryForList("select table_name from information_schema.tables where table_schema = ?", String.class, "PUBLIC")
                .forEach(table -> jdbc.execute("truncate table " + table));
        // A context left in the thread-local by one test would otherwise be seen by a later test
        // on the same thread.
        EBContext.destroy();
    }

    protected void command(String... args) {
        // Arguments are parsed as Spring command-line arguments: "--name=value" becomes an option,
        // and anything else, such as "schedule", a non-option argument.
        app.run(new DefaultApplicationArguments(args));
    }

    /**
     * The lines printed since position from, without log lines, stack traces and blank lines.
     */
    protected static List<String> printed(CapturedOutput output, int from) {
        // from is a character offset into everything captured, taken as output.getOut().length()
        // before the action. matches needs the whole line to fit the pattern, so a line starting
        // with a digit or whitespace is dropped, as is an empty line, while "Done" is kept.
        return output.getOut().substring(from).lines().filter(line -> !line.matches("^(\\d|\\s).*|")).toList();
    }

    protected <T> T save(T entity) {
        // merge returns a managed copy, not its argument: for a new entity only the returned
        // object carries the generated id, so callers must use what save returns.
        return transaction.execute(status -> entityManager.merge(entity));
    }

    /**
     * The tenant's bank version with one login and one account of it.
     */
    protected void bank(String version, String login, boolean enable, String accNo) {
        // enable is stored as given while deleted keeps its default false, so BankLoginService
        // lists the login whether or not it is enabled.
        BankListEntity bank = new BankListEntity();
        bank.setCustomId(TENANT);
        bank.setBankVersionId(version);
        save(bank);
        BankLogin bankLogin = new BankLogin();
        bankLogin.setCustomId(TENANT);
        bankLogin.setBankVersionId(version);
        bankLogin.setBankLoginId(login);
        bankLogin.setEnable(enable);
        save(bankLogin);
        BankAcnt acnt = new BankAcnt();
        acnt.setCustomId(TENANT);
        acnt.setBankVersionId(version);
        acnt.setBankLoginId(login);
        acnt.setAccNo(accNo);
        save(acnt);
    }

    protected void config(String version, String login, String configId, Object value) {
        EBConfig config = new EBConfig();
        config.setCustomId(TENANT);
        config.setBankVersionID(version);
        config.setBankLoginID(login);
        config.setConfigId(configId);
        // The value is stored as text through String.valueOf, so 5 becomes "5" and a null value
        // becomes the string "null".
        config.setValue(String.valueOf(value));
        save(config);
    }

    protected DownloadListTask task(String version, String login, String accNo, TaskStatus status) {
        DownloadListTask task = new DownloadListTask();
        task.setCustomId(TENANT);
        task.setBankVersionId(version);
        task.setBankLoginId(login);
        task.setAccNo(accNo);
        task.setTransDate(DAY);
        // The status is stored as the enum's id.
        task.setStatus(status.getId());
        return save(task);
    }

    protected <T> T find(Class<T> type, Long id) {
        // This is called outside a transaction, so each call reads the row as currently stored.
        // Tests re-find rows after a run instead of trusting the instances they saved.
        return entityManager.find(type, id);
    }

    /**
     * An SFTP server on a free loopback port serving root to user/secret; its host key is written
     * to the known_hosts file.
     */
    protected static SshServer sftpServer(Path root) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. getPort gives the real port after start, and
        // the known-hosts line needs it.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        // Known-hosts entries for a port other than 22 use the bracketed [host]:port form.
        // loadKeys(null) yields the generated host key pair, and its public half is written.
        Files.writeString(Path.of(KNOWN_HOSTS), "[127.0.0.1]:" + server.getPort() + " "
                + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
        return server;
    }
}
