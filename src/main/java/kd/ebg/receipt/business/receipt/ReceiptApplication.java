/*
 * The start: fills RequestContext from the settings, then runs the command named by the first
 * argument and prints what it found. Commands: schedule [--executeBankVersion=A,B]
 * [--unExecuteBankVersion=A,B], list <bankLoginId> [path] [suffix], download <taskId>,
 * test-connect <monitorId> [keep].
 */
package kd.ebg.receipt.business.receipt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileList;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.ScheduleParameterEnum;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.impl.schedule.MatchHandler;
import kd.ebg.receipt.business.receipt.utils.ReceiptDownloadConnectMonitorUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptDownloadUtils;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Component, entity and JPA repository scanning all start at the kd package, so beans such as
 * DownloadTaskService and EBConfigRepository are found only when they sit under kd.
 */
@SpringBootApplication(scanBasePackages = "kd")
@EntityScan("kd")
@EnableJpaRepositories("kd")
public class ReceiptApplication implements ApplicationRunner {

    /**
     * Set into RequestContext at start, and reused as the EBContext customID by the list and
     * download commands.
     */
    @Value("${receipt.tenant-id}")
    private String tenantId;

    @Value("${receipt.account-id}")
    private String accountId;

    public static void main(String[] args) {
        SpringApplication.run(ReceiptApplication.class, args);
    }

    @Override
    public void run(ApplicationArguments args) {
        // This is set first, before any command, because EBConfigBuilder reads the tenant id from
        // RequestContext.get() when it loads a login's configs.
        RequestContext.set(tenantId, accountId);
        // Options such as --executeBankVersion=A are left out here, so command holds only the bare
        // words; for example, schedule with that option gives [schedule].
        List<String> command = args.getNonOptionArgs();
        if (command.isEmpty()) {
            // With no command word, the application starts and does nothing further.
            return;
        }
        switch (command.get(0)) {
            case "schedule" -> schedule(args);
            case "list" -> list(command);
            // The id must be present and numeric, or get or parseLong throws before any work is
            // done.
            case "download" -> download(Long.parseLong(command.get(1)));
            // The monitor test gets true unless the third word is exactly keep: test-connect 7
            // passes true, and test-connect 7 keep passes false.
            case "test-connect" -> testConnect(Long.parseLong(command.get(1)), command.size() > 2 && "keep".equals(command.get(2)));
            default -> System.out.println("unknown command: " + command.get(0));
        }
    }

    /**
     * The chain of schedule stages; the stage's paramsMap stays null unless a
     * ScheduleParameterEnum option is given.
     */
    private void schedule(ApplicationArguments args) {
        Map<String, Object> paramsMap = null;
        for (ScheduleParameterEnum parameter : ScheduleParameterEnum.values()) {
            if (args.containsOption(parameter.getName())) {
                paramsMap = paramsMap == null ? new HashMap<>(2) : paramsMap;
                // Repeated options are joined with commas, so --executeBankVersion=A
                // --executeBankVersion=B stores A,B, the same as a single
                // --executeBankVersion=A,B.
                paramsMap.put(parameter.getName(), String.join(",", args.getOptionValues(parameter.getName())));
            }
        }
        ScheduleHanlder matchHandler = new MatchHandler();
        matchHandler.setParamsMap(paramsMap);
        // Runs synchronously, so the finished line prints only if process returns without
        // throwing.
        matchHandler.process();
        System.out.println("schedule finished");
    }

    private void list(List<String> command) {
        // The second word is the bank login id, and it goes into the thread's EBContext before the
        // request is sent, so code that reads EBContext sees this login.
        EBContext.setContext(EBContext.builder().customID(tenantId).bankLoginID(command.get(1)).build());
        Map<String, Object> paramsMap = new HashMap<>(4);
        paramsMap.put("name", "");
        // Without a path word, frontProxyPath is a zero-length string; without a suffix word,
        // suffix stays null.
        paramsMap.put("frontProxyPath", command.size() > 2 ? command.get(2) : "");
        paramsMap.put("suffix", command.size() > 3 ? command.get(3) : null);
        new GetBankReceiptFileList().doBiz(BankReceiptRequest.builder().paramsMap(paramsMap).build())
                .getFiles().forEach(System.out::println);
    }

    private void download(long taskId) {
        DownloadListTask task = SpringContextUtil.getBean(DownloadTaskService.class).findById(taskId);
        // The EBContext takes its login and bank version from the stored task, not from the
        // command line.
        EBContext.setContext(EBContext.builder().customID(tenantId).bankLoginID(task.getBankLoginId()).bankVersionID(task.getBankVersionId()).build());
        ReceiptDownloadUtils.doBiz(BankReceiptHandleRequest.builder().taskId(taskId).accNo(task.getAccNo())
                .transDate(task.getTransDate()).bankVersionId(task.getBankVersionId()).build())
                .getDetails().forEach(detail -> System.out.println(detail.getFileName()));
        // The path is printed even when no detail name was listed above; the date goes through
        // LocalDateUtil.formatDate, as it does for the folder the download writes into.
        System.out.println("backup folder: " + FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), task.getAccNo(), LocalDateUtil.formatDate(task.getTransDate())));
    }

    private void testConnect(long monitorId, boolean keep) {
        ReceiptDownloadConnectMonitorUtils monitorUtils = new ReceiptDownloadConnectMonitorUtils();
        try {
            // An exception from the test is caught and printed, so the stored record is still read
            // and shown below.
            monitorUtils.testConnect(monitorId, !keep);
        } catch (Exception e) {
            System.out.println("error: " + e.getMessage());
        }
        // When no record with this id exists afterwards, the gone message is printed instead of
        // status and error.
        ReceiptConnectMonitorInfo info = monitorUtils.getReceiptConnectMonitorRepository().findById(monitorId);
        System.out.println(info == null ? "record " + monitorId + " is gone" : info.getMonitor_status() + " " + info.getError_msg());
    }
}
