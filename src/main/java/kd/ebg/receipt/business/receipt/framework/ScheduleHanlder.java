/*
 * Each instance is one stage in a chain of scheduled receipt-batch stages. process() runs preJob,
 * the subclass's subProcess, afterJob and then hands control to nextHandler, logging the time
 * spent up to each step. The getters fetch the tenant's bank versions, logins, accounts and tasks
 * in given statuses on first use and keep the full result per bank version in instance fields.
 * Later calls filter that kept data by login and account number. process() clears every one of
 * these fields in its finally block, so the data is reused only within one run of this stage.
 * paramsMap can limit which bank versions a stage handles.
 */
package kd.ebg.receipt.business.receipt.framework;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.receipt.business.receipt.entity.ScheduleParameterEnum;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * 批量执行进入不同的环节 责任链模式 ScheduleHanlder负责定义每个环节做的事情
 *             负责定义该环节的下一个环节
 */
public abstract class ScheduleHanlder {

    /**
     * Static and shared by every handler instance and subclass; all monitor messages from
     * process() carry the stage name to tell them apart.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ScheduleHanlder.class);

    /**
     * Used only to label the monitor log keys and error messages written by process().
     */
    protected String name;

    //下一个环节
    protected ScheduleHanlder nextHandler;

    /**
     * Supplied from outside through setParamsMap; when it is null, isNeedExecuteOfBank lets every
     * bank version run.
     */
    protected Map<String, Object> paramsMap;

    //业务数据，process结束后清空
    private List<BankListEntity> bankListEntities;    //支持的银行版本
    /**
     * Each of these fields is null until its getter first runs during process(), and is set back
     * to null in process()'s finally block.
     */
    private List<BankLogin> bankLoginList; //用户配置的银行登录信息
    /**
     * Keyed only by bank version, not by login, so one account query per bank version serves every
     * login of that version.
     */
    private Map<String/*bankVersionId*/, List<BankAcnt>> acntListMapByBankVersion;   //存储用户配置的银行账号
    private Map<String/*bankVersionId*/, List<DownloadListTask>> downloadListTasksOfDownload;//处理中的下载任务：状态为CREATE、COMPLETED
    private Map<String/*bankVersionId*/, List<DownloadListTask>> downloadListTasksOfIntegrity;//处理中的完整性校验任务：状态为DOWNLOADED、CHECKING
    private Map<String/*bankVersionId*/, List<DownloadListTask>> downloadListTasksOfMatch;  //处理中的对账任务：状态为CHECKED、MATCHING
    private Map<String/*bankVersionId*/, List<DownloadListTask>> downloadListTasksOfUpload;//未上传完成的下载任务
    private Map<String/*bankVersionId*/, List<ReconciliationInfo>> reconciliationTaskListTasksOfUpload;//未上传完成的对账任务

    /**
     * The name should be unique enough to tell this stage apart in the monitor logs.
     */
    public ScheduleHanlder(String name) {
        this.name = name;
    }

    /**
     * 前置处理
     * @return false时不执行本环节及后续环节
     */
    public boolean preJob() {
        return true;
    }

    /**
     * process() ignores this return value, and any exception thrown here is caught and logged
     * without stopping the next handler.
     */
    public boolean afterJob() {
        return true;
    }

    public List<BankListEntity> getBankListEntities() {
        // The tenant id comes from RequestContext, so the first call must run on a thread that has
        // a request context; a null result from the service is not kept and leads to a fresh query
        // on the next call.
        if (bankListEntities == null) {
            String customId = RequestContext.get().getTenantId();
            BankVersionService bankVersionService = BankVersionService.getInstance();
            bankListEntities = bankVersionService.findByCustomId(customId);
        }
        return bankListEntities;
    }

    public List<BankLogin> getBankLoginList() {
        if (bankLoginList == null) {
            String customId = RequestContext.get().getTenantId();
            BankLoginService bankLoginService = BankLoginService.getInstance();
            bankLoginList = bankLoginService.getNotDeleteByCustomId(customId);
        }
        return bankLoginList;
    }

    /**
     * Returns only the accounts whose login id equals bankLoginId, using Objects.equals, so a null
     * bankLoginId matches accounts with a null login id. Example: a call for (v1, L1) queries all
     * of v1's accounts and keeps them. A later call for (v1, L2) filters that kept list without
     * another query.
     */
    public List<BankAcnt> getAcntsListByBankLogin(String bankVersionId, String bankLoginId) {
        // Formatting with "%s" gives the id itself, or the text "null" for a null id, so null ids
        // share a single entry.
        String cacheName = String.format("%s", bankVersionId);
        if (acntListMapByBankVersion != null && acntListMapByBankVersion.containsKey(cacheName)) {
            List<BankAcnt> acntList = acntListMapByBankVersion.get(cacheName);
            List<BankAcnt> result = acntList.stream().filter(o1 -> Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
            return result;
        }

        if (acntListMapByBankVersion == null) {
            acntListMapByBankVersion = Maps.newHashMapWithExpectedSize(1);
        }
        String customId = RequestContext.get().getTenantId();
        BankAcntService bankAcntService = BankAcntService.getInstance();
        // The whole unfiltered list is stored in the map, not the filtered result, so other logins
        // of the same bank version can be served from it.
        List<BankAcnt> bankAcntList = bankAcntService.selectReconciliationByCustomIdAndBankVersion(customId, bankVersionId);

        List<BankAcnt> result = bankAcntList.stream().filter(o1 -> Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        acntListMapByBankVersion.put(cacheName, bankAcntList);
        return result;
    }

    public List<DownloadListTask> getDownloadListTasksOfDownload(String bankVersion, String bankLogin, List<BankAcnt> acnts) {
        // The map is used only as a set of account numbers. Null accounts and empty numbers are
        // skipped. Two accounts with the same number make Collectors.toMap throw
        // IllegalStateException.
        Map<String, String> accNoMap = acnts.stream().filter(o1 -> o1 != null && EBGStringUtils.isNotEmpty(o1.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));

        String cacheName = String.format("%s", bankVersion);
        // On a hit, the kept task list is filtered with the same rule as on a miss, so both paths
        // return the same shape of result.
        if (downloadListTasksOfDownload != null && downloadListTasksOfDownload.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfDownload.get(cacheName);
            List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLogin)).collect(Collectors.toList());
            return result;
        }

        if (downloadListTasksOfDownload == null) {
            downloadListTasksOfDownload = Maps.newHashMapWithExpectedSize(1);
        }
        // Only tasks in CREATE or COMPLETED status are fetched for the download step.
        List<Integer> statusList = new ArrayList<>(16);
        statusList.add(TaskStatus.CREATE.getId());
        statusList.add(TaskStatus.COMPLETED.getId());

        String customId = RequestContext.get().getTenantId();
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        // The query covers the whole tenant and bank version, not one login; the per-login
        // filtering happens in memory below.
        List<DownloadListTask> downloadListTasks = downloadTaskService.findByCustomIdAndStatusListAndBankVersion(customId, statusList, bankVersion);

        downloadListTasksOfDownload.put(cacheName, downloadListTasks);
        // A task is kept only if its account number is in accNoMap and its login id equals
        // bankLogin. Example: with accounts {A1, A2} and login L1, a task (A3, L1) or (A1, L2) is
        // dropped.
        List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLogin)).collect(Collectors.toList());
        return result;
    }

    /**
     * Works the same way as getDownloadListTasksOfDownload, but keeps tasks in DOWNLOADED or
     * CHECKING status in a separate map. A bank version can therefore hold different task sets for
     * each step.
     */
    public List<DownloadListTask> getDownloadListTasksOfIntegrity(String bankVersion, String bankLogin, List<BankAcnt> acnts) {
        Map<String, String> accNoMap = acnts.stream().filter(o1 -> o1 != null && EBGStringUtils.isNotEmpty(o1.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));

        String cacheName = String.format("%s", bankVersion);
        if (downloadListTasksOfIntegrity != null && downloadListTasksOfIntegrity.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfIntegrity.get(cacheName);
            List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLogin)).collect(Collectors.toList());
            return result;
        }

        if (downloadListTasksOfIntegrity == null) {
            downloadListTasksOfIntegrity = Maps.newHashMapWithExpectedSize(1);
        }

        String customId = RequestContext.get().getTenantId();

        List<Integer> statusList = new ArrayList<>(16);
        statusList.add(TaskStatus.DOWNLOADED.getId());
        statusList.add(TaskStatus.CHECKING.getId());

        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        List<DownloadListTask> downloadListTasks = downloadTaskService.findByCustomIdAndStatusListAndBankVersion(customId, statusList, bankVersion);

        downloadListTasksOfIntegrity.put(cacheName, downloadListTasks);
        List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLogin)).collect(Collectors.toList());
        return result;
    }

    /**
     * Works the same way as the download variant, with tasks in CHECKED or MATCHING status kept in
     * their own map.
     */
    public List<DownloadListTask> getDownloadListTasksOfMatch(String bankVersion, String bankLogin, List<BankAcnt> acnts) {
        Map<String, String> accNoMap = acnts.stream().filter(o1 -> o1 != null && EBGStringUtils.isNotEmpty(o1.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));

        String cacheName = String.format("%s", bankVersion);
        if (downloadListTasksOfMatch != null && downloadListTasksOfMatch.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfMatch.get(cacheName);
            List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLogin)).collect(Collectors.toList());
            return result;
        }

        if (downloadListTasksOfMatch == null) {
            downloadListTasksOfMatch = Maps.newHashMapWithExpectedSize(1);
        }
        String customId = RequestContext.get().getTenantId();

        List<Integer> statusList = new ArrayList<>(16);
        statusList.add(TaskStatus.CHECKED.getId());
        statusList.add(TaskStatus.MATCHING.getId());

        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        List<DownloadListTask> downloadListTasks = downloadTaskService.findByCustomIdAndStatusListAndBankVersion(customId, statusList, bankVersion);

        downloadListTasksOfMatch.put(cacheName, downloadListTasks);
        List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLogin)).collect(Collectors.toList());

        return result;
    }

    /**
     * The cache key holds only the bank version. Only the first call per bank version in a run
     * queries by transDate, and later calls in the same run reuse that result whatever date they
     * pass.
     */
    public List<DownloadListTask> getDownloadListTasksOfUpload(String bankVersion, String bankLoginId, LocalDate transDate, List<BankAcnt> acnts) {
        Map<String, String> accNoMap = acnts.stream().filter(o1 -> o1 != null && EBGStringUtils.isNotEmpty(o1.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));

        String cacheName = String.format("%s", bankVersion);
        if (downloadListTasksOfUpload != null && downloadListTasksOfUpload.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfUpload.get(cacheName);
            List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
            return result;
        }

        if (downloadListTasksOfUpload == null) {
            downloadListTasksOfUpload = Maps.newHashMapWithExpectedSize(1);
        }

        String customId = RequestContext.get().getTenantId();
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        // The last argument is passed as null, so the query is narrowed only by tenant, bank
        // version and transDate.
        List<DownloadListTask> downloadListTasks = downloadTaskService.findUnUploadCompleteTaskByBankAndCustomId(customId, bankVersion, transDate, null);

        downloadListTasksOfUpload.put(cacheName, downloadListTasks);
        List<DownloadListTask> result = downloadListTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        return result;
    }

    /**
     * isAccNoOfReconciliationByBank picks the filter. When true, a task must match both an account
     * number in acnts and the login. When false, only the login must match, and acnts is still
     * turned into accNoMap, which can throw on duplicate numbers. As with the upload variant,
     * transDate counts only on the first call per bank version in a run.
     */
    public List<ReconciliationInfo> getReconciliationListTasksOfUpload(String bankVersion, String bankLoginId, LocalDate transDate, List<BankAcnt> acnts, boolean isAccNoOfReconciliationByBank) {
        Map<String, String> accNoMap = acnts.stream().filter(o1 -> o1 != null && EBGStringUtils.isNotEmpty(o1.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));

        String cacheName = String.format("%s", bankVersion);
        if (reconciliationTaskListTasksOfUpload != null && reconciliationTaskListTasksOfUpload.containsKey(cacheName)) {
            List<ReconciliationInfo> reconciliationTasks = reconciliationTaskListTasksOfUpload.get(cacheName);
            List<ReconciliationInfo> result;
            if (isAccNoOfReconciliationByBank) {
                result = reconciliationTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
            } else {
                result = reconciliationTasks.stream().filter(o1 -> Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
            }
            return result;
        }

        if (reconciliationTaskListTasksOfUpload == null) {
            reconciliationTaskListTasksOfUpload = Maps.newHashMapWithExpectedSize(1);
        }

        String customId = RequestContext.get().getTenantId();
        ReconciliationDownloadTaskService reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        List<ReconciliationInfo> reconciliationTasks = reconciliationDownloadTaskService.findUnUploadCompleteTaskByBankVersionAndCustomId(customId, bankVersion, transDate, null);

        reconciliationTaskListTasksOfUpload.put(cacheName, reconciliationTasks);

        List<ReconciliationInfo> result;
        if (isAccNoOfReconciliationByBank) {
            result = reconciliationTasks.stream().filter(o1 -> accNoMap.containsKey(o1.getAccNo()) && Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        } else {
            result = reconciliationTasks.stream().filter(o1 -> Objects.equals(o1.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        }

        return result;
    }

    /**
     * Every log line measures from startTime, so the times add up. Example: preJob 5 ms and
     * subProcess 200 ms log "preJob：5 ms" and "subProcess：205 ms".
     */
    public void process() {
        long startTime = System.currentTimeMillis();

        // The finally block clears the data even when preJob throws. Such an exception is not
        // caught here, so it reaches the caller and the total time is not logged.
        try {
            if (this.preJob()) {
                try {
                    long endTime = System.currentTimeMillis();
                    logger.monitorInfo("ebg-receiptSchedule-{}-preJob：{} ms", name, (endTime - startTime));

                    // Errors from subProcess are logged and swallowed, so afterJob and the next
                    // handler still run after a failed step.
                    subProcess();
                } catch (Throwable e) {
                    logger.monitorError(String.format("ebg-receiptSchedule-subProcess-%s-error：", name), e);
                }

                try {
                    long endTime = System.currentTimeMillis();
                    logger.monitorInfo("ebg-receiptSchedule-{}-subProcess：{} ms", name, (endTime - startTime));

                    this.afterJob();

                    endTime = System.currentTimeMillis();
                    logger.monitorInfo("ebg-receiptSchedule-{}-afterJob：{} ms", name, (endTime - startTime));
                } catch (Throwable e) {
                    logger.monitorError(String.format("ebg-receiptSchedule-afterJob-%s-error：", name), e);
                }

                // The next handler runs inside this call, on the same thread. This stage's data
                // therefore stays held until the rest of the chain returns, and the stack grows by
                // one frame per stage. The handlers must not form a cycle.
                if (nextHandler != null) {
                    nextHandler.process();
                }
            }
        } finally {
            // Clearing the fields makes the next process() call on this instance fetch fresh data
            // instead of reusing the last run's results.
            acntListMapByBankVersion = null;
            bankListEntities = null;
            bankLoginList = null;
            downloadListTasksOfDownload = null;
            downloadListTasksOfIntegrity = null;
            downloadListTasksOfMatch = null;
            downloadListTasksOfUpload = null;
            reconciliationTaskListTasksOfUpload = null;
        }

        // Reached only when nothing escapes the try block, so a preJob exception leaves no
        // total-time entry.
        long endTime = System.currentTimeMillis();
        logger.monitorInfo("ebg-receiptSchedule-{}-total：{} ms", name, (endTime - startTime));
    }

    /***
     * 具体的环节处理
     */
    public abstract void subProcess();

    /**
     * Links this stage to the one process() will call after afterJob; passing null ends the chain
     * here.
     */
    public void setNextHandler(ScheduleHanlder handler) {
        this.nextHandler = handler;
    }

    /**
     * Sets the "schedule" key in the SLF4J MDC of the current thread only; the value stays there
     * until something removes it.
     */
    public void MDC_Schedule() {
        MDC.put("schedule", "true");
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }

    /**
     * A non-empty execute list takes precedence over the un-execute list. Example: execute "A,B"
     * and un-execute "B" gives true for B and false for C. With only un-execute "B", B gives false
     * and C gives true. If both are empty, every version runs.
     */
    public boolean isNeedExecuteOfBank(String bankVersion) {
        try {
            if (paramsMap == null) {
                return true;
            }
            String executeBankVersions = (String) paramsMap.get(ScheduleParameterEnum.EXECUTE_BANK_VERSION.getName());
            String unExecuteBankVersions = (String) paramsMap.get(ScheduleParameterEnum.UN_EXECUTE_BANK_VERSION.getName());
            // Parts are not trimmed, so "A, B" yields " B", which does not match "B".
            String split_char = ",";

            if (EBGStringUtils.isNotEmpty(executeBankVersions)) {
                String[] bankVersions = executeBankVersions.split(split_char);
                List<String> bankVersionList = Arrays.asList(bankVersions);
                if (bankVersionList.contains(bankVersion)) {
                    return true;
                }
                return false;
            } else if (EBGStringUtils.isNotEmpty(unExecuteBankVersions)) {
                String[] bankVersions = unExecuteBankVersions.split(split_char);
                List<String> bankVersionList = Arrays.asList(bankVersions);
                if (!bankVersionList.contains(bankVersion)) {
                    return true;
                }
                return false;
            }
            return true;
        } catch (Throwable e) {
            // Any error, such as a parameter value that is not a String, is logged and treated as
            // "run this bank version".
            logger.monitorError("isNeedExecuteOfBank:error" + e.getMessage(), e);
            return true;
        }
    }

}
