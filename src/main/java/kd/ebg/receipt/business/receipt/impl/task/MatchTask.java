/*
 * Runs the match step for one receipt download task. preTask skips the run while the cache marks
 * the task as uploading; otherwise it gets the services from Spring, fills the EBContext and MDC,
 * and moves a CHECKED task to MATCHING. subProcess pairs each downloaded receipt with a stored
 * transaction detail by receipt number, for the task's date and the day before, then writes the
 * match flags, counts and defect type. afterTask refreshes receipt info, recounts the successful
 * matches, marks the task FINISH and clears the context. The service fields are assigned only in
 * preTask, so the other steps rely on it having run first.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * 匹配回单任务
 */
public class MatchTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(MatchTask.class);

    /**
     * Set from the Spring context in preTask and null before that, like the other service fields
     * below.
     */
    private DownloadTaskService downloadTaskService;

    private DownloadListDetailService downloadListDetailService;

    private DetailInfoRepository detailInfoRepository;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public MatchTask(ReceiptHandlerRequest request) {
        super(request);
    }

    /**
     * Returns false, with no services looked up and no context set, when an upload for this task
     * is in progress; otherwise returns true.
     */
    @Override
    public boolean preTask() {

        // The key is scoped to both the current account and the task id, so an upload flag for
        // another task or account does not block this one.
        String cacheKey = String.format("upload_key_%s_%s", RequestContext.get().getAccountId(), Long.toString(receiptHandlerRequest.getTaskId()));
        String value = CosmicCache.get(cacheKey);
        if (StringUtils.isNotEmpty(value) && Objects.equals(value, "uploading")) {
            //上传中，跳过匹配
            return false;
        }

        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);

        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        long taskId = receiptHandlerRequest.getTaskId();
        String transDate = receiptHandlerRequest.getTransDate();


        // Both log sequence ids use the task id, so every log line from this run can be traced
        // back to the task.
        EBContext.setContext(EBContext.builder()
                .customID(customId)
                .bankLoginID(bankLoginId)
                .bankVersionID(bankVersionId)
                .logBizSeqID(taskId + "")
                .logRequestSeqID(taskId + "")
                .bizName("receipt")
                .build());
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);

        String accNo = receiptHandlerRequest.getAccNo();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);

        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        // Only a task still in CHECKED is moved to MATCHING. A task in any other status keeps it
        // and still proceeds to matching.
        if (downloadListTask.getStatus() == TaskStatus.CHECKED.getId()) {
            updateTaskStatus(downloadListTask, TaskStatus.MATCHING.getId());
        }
        EBContext.getContext().setType("match");
        return true;
    }

    /**
     * Runs after matching. It recomputes the task's match and receipt counts from the stored
     * details rather than from subProcess's counters, then finishes the task and tears down the
     * EBContext.
     */
    @Override
    public boolean afterTask() {

        logger.info("任务执行器：匹配回单任务-修改回单信息");
        String transDateStr = receiptHandlerRequest.getTransDate();
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
        ReceiptCommonAipUtil.handleReceiptInfo(receiptHandlerRequest.getCustomId(),
                receiptHandlerRequest.getBankVersion(), receiptHandlerRequest.getBatchSeqId(),
                transDate);

        long taskId = receiptHandlerRequest.getTaskId();
        List<DownloadListDetail> downloadListDetailList =
                downloadListDetailService.selectByRefId(taskId);
        // Counts only details whose flag is SUCCESS. For example, 5 details with 3 SUCCESS and 2
        // FAIL give matchNum 3 and receiptNum 5.
        int matchCount =
                (int)downloadListDetailList.stream().filter(o -> o.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()).count();
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        downloadListTask.setMatchNum(matchCount);
        downloadListTask.setReceiptNum(downloadListDetailList.size());
        updateTaskStatus(downloadListTask,TaskStatus.FINISH.getId());
        MDC.remove("bankVersion");
        MDC.remove("transDate");
        EBContext.destroy();
        return true;
    }

    /**
     * Stamps completeTime on every status change, including the move to MATCHING, and persists the
     * task right away.
     */
    public void updateTaskStatus(DownloadListTask task, Integer status){
        task.setStatus(status);
        task.setCompleteTime(LocalDateTime.now());
        downloadTaskService.update(task);
    }

    public void updateTaskDetailStatus(DownloadListDetail detail, Integer status){
        detail.setStatus(status);
        detail.setCompleteTime(LocalDateTime.now());
        downloadListDetailService.update(detail);
    }


    /**
     * Matches by receipt number. A detail counts as matched when today's transactions contain its
     * number, or when only yesterday's transactions contain the same number with the date segment
     * swapped to the previous day (the daily cut case).
     */
    @Override
    public void subProcess() {
        logger.info("任务执行器：匹配回单任务");
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String accNo = receiptHandlerRequest.getAccNo();
        long taskId = receiptHandlerRequest.getTaskId();

        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        LocalDate transDate = downloadListTask.getTransDate();
            logger.info("匹配回单任务开始-{}-{}", accNo, transDate);

        List<DownloadListDetail> downloadListDetailList =
            downloadListDetailService.selectByRefId(taskId);
        // Uses the same date for both bounds, so only transactions on the task's own date are
        // loaded.
        List<DetailInfo> detailInfoList =
            detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);

            logger.info("匹配回单任务-{}-{}-明细数量：{}", accNo, transDate, detailInfoList.size());
        Map<String, DetailInfo> detailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        // Keyed by receipt number; if two transactions share a number, the one later in the list
        // replaces the earlier.
        detailInfoList.forEach(o -> detailInfoMap.put(o.getReceiptNo(), o));
        //查询昨天是否有交易明细
        List<DetailInfo> yesterdayDetails =
            detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate.minusDays(1), transDate.minusDays(1));
            logger.info("匹配回单任务-{}-{}-明细数量：{}", accNo, transDate, yesterdayDetails.size());
        Map<String, DetailInfo> yesterdayDetailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        yesterdayDetails.forEach(o -> yesterdayDetailInfoMap.put(o.getReceiptNo(), o));

        // Both counts come from the lists as loaded, before any matching, and are saved by the
        // final updateTaskStatus.
        downloadListTask.setTxDetailNum(detailInfoList.size());
        downloadListTask.setReceiptNum(downloadListDetailList.size());

        int successCount = 0;
        // Collects the ids of matched receipt details; their stored receipt info JSON is deleted
        // after the loop.
        List<Long> deleteIds = new ArrayList<>(1);
        List<DownloadListDetail> normalUpdateList = new ArrayList<>(downloadListDetailList.size());
        List<DownloadListDetail> dailyCutUpdateList = new ArrayList<>(1);
        for (DownloadListDetail detail : downloadListDetailList) {
            String receiptNo = detail.getDetailNo();// 平台推送的回单单据编号

            String transDateStr = LocalDateUtil.formatDate(transDate);
            String yesterdayDateStr = LocalDateUtil.formatDate(transDate.minusDays(1));
            //再次生成回单编号
            String againReceiptNo = receiptNo.replace(String.format("-%s-", transDateStr), String.format("-%s-", yesterdayDateStr));
            // Daily cut applies only when today has no transaction under the original number but
            // yesterday has one under the rewritten number. If the number contains no
            // "-<transDate>-" segment, the replace leaves it unchanged, and the case is then
            // decided by yesterday's map alone.
            boolean isDailyCut = yesterdayDetailInfoMap.containsKey(againReceiptNo) && !detailInfoMap.containsKey(receiptNo);
            if (isDailyCut) {
                receiptNo = againReceiptNo;
            }

            // Every detail is marked FINISH whether or not it matches; only matchFlag tells
            // success from failure.
            detail.setStatus(TaskStatus.FINISH.getId());
            detail.setCompleteTime(LocalDateTime.now());

            boolean isMatch = detailInfoMap.containsKey(receiptNo) || isDailyCut;
            if (!isMatch) {
                logger.info("回单记录id:{}-accNo:{}-回单日期：{} 匹配交易明细失败",
                        detail.getId(), detail.getAccNo(), detail.getTransDate());
                detail.setMatchFlag(MatchStatusEnum.FAIL.getId());
                normalUpdateList.add(detail);
            } else {

                detail.setMatchFlag(MatchStatusEnum.SUCCESS.getId());// 回单匹配交易成功
                // In the daily cut case today's map has no entry for the rewritten number, so the
                // lookup falls through to yesterday's map. Either branch therefore finds a detail,
                // because isMatch was true.
                DetailInfo detailInfo = detailInfoMap.get(receiptNo);
                if (isDailyCut && detailInfo == null) {
                    detailInfo = yesterdayDetailInfoMap.get(againReceiptNo);
                }
                detail.setDetailId(detailInfo.getId());
                successCount++;
                deleteIds.add(detail.getId());
                // A daily cut detail is given yesterday's receipt number and saved one at a time
                // below, so that a failed save can be undone for that detail alone.
                if (isDailyCut && detailInfo != null) {
                    detail.setMatchFlag(MatchStatusEnum.SUCCESS.getId());
                    detail.setDetailNo(againReceiptNo);
                    dailyCutUpdateList.add(detail);
                } else {
                    normalUpdateList.add(detail);
                }
            }
        }
        // Normal matches and failures are saved in one batch before the daily cut details.
        if (!normalUpdateList.isEmpty()) {
            downloadListDetailService.updateAll(normalUpdateList);
        }
        // If saving the renumbered detail throws, the detail gets today's number back, is flagged
        // FAIL and is saved again. Its id leaves deleteIds and successCount no longer counts it.
        for (DownloadListDetail detail : dailyCutUpdateList) {
            String currentReceiptNo = detail.getDetailNo();
            String transDateStr = LocalDateUtil.formatDate(transDate);
            String yesterdayDateStr = LocalDateUtil.formatDate(transDate.minusDays(1));
            // Reverses the earlier swap by turning the previous day's segment back into the task's
            // date segment.
            String originalReceiptNo = currentReceiptNo.replace(String.format("-%s-", yesterdayDateStr), String.format("-%s-", transDateStr));
            try {
                downloadListDetailService.update(detail);
            } catch (Throwable e) {
                detail.setDetailNo(originalReceiptNo);
                detail.setMatchFlag(MatchStatusEnum.FAIL.getId());
                downloadListDetailService.update(detail);
                deleteIds.remove(detail.getId());
                successCount--;
            }
        }

        receiptInfoJsonService.deleteByDetailIdList(deleteIds);
        // Having more transactions than pushed receipts marks the task as missing pushed receipts.
        if (detailInfoList.size() > downloadListDetailList.size()) {
            downloadListTask.setDefectType(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode());
        }
        // Redo is cleared. Unless this run finds pushed receipts missing, the defect type, including
        // a PUSH_DEFECT_RECEIPT left from an earlier run, is replaced by FINISH.
        downloadListTask.setRedo(0);
        if (detailInfoList.size() <= downloadListDetailList.size()) {
            downloadListTask.setDefectType(ReceiptDefectTypeEnum.FINISH.getCode());
        }
        updateTaskStatus(downloadListTask, TaskStatus.FINISH.getId());
        // successCount counts every detail that took the matched branch and was saved as matched.
        if (successCount != downloadListDetailList.size()) {
                logger.info("回单任务id:{}-accNo:{}-回单日期：{} 存在部分交易明细未匹配上", taskId, accNo,
                        transDate);
        } else {
                logger.info("回单任务id:{}-accNo:{}-回单日期：{} 匹配成功", taskId, accNo,
                    transDate);
        }
    }

    @Override
    public boolean match() {
        // Selects this actuator only when the request type equals the MATCH handler's name.
        return HandlerType.MATCH.getName().equals(receiptHandlerRequest.getType());
    }
}
