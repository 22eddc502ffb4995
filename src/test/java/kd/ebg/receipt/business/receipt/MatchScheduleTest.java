/*
 * Checks the match stage of the receipt schedule against an in-memory database. Transaction
 * details (DetailInfo) and downloaded receipts (DownloadListDetail, each with an
 * EBCReceiptInfoJson row) are written through helpers, then the schedule command or a MatchTask
 * runs. The stored rows are then re-read to check match flags, links, task counts and defect
 * types. Other tests call ScheduleHanlder directly to pin down its version filter, the order of
 * afterJob and the next handler when a stage throws, and how its lookups cache and filter within
 * one process call.
 */
package kd.ebg.receipt.business.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.impl.schedule.MatchHandler;
import kd.ebg.receipt.business.receipt.impl.task.MatchTask;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.receipt.EBCReceiptInfoJson;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

class MatchScheduleTest extends ReceiptTestBase {

    /**
     * The bank version is fixed to V1, the version of the tasks the tests match. The saved copy is
     * returned, so its generated id can be compared with a receipt's detailId.
     */
    private DetailInfo txDetail(String accNo, LocalDate day, String receiptNo) {
        DetailInfo detail = new DetailInfo();
        detail.setAccNo(accNo);
        detail.setBankVersionID("V1");
        detail.setTransDate(day);
        detail.setReceiptNo(receiptNo);
        return save(detail);
    }

    /**
     * Each receipt takes transaction date DAY and the task's account, and links to the task
     * through refId. The detail is reassigned from save because only the merged copy carries the
     * generated id that the JSON row needs.
     */
    private DownloadListDetail receipt(DownloadListTask task, String detailNo) {
        DownloadListDetail detail = new DownloadListDetail();
        detail.setRefId(task.getId());
        detail.setAccNo(task.getAccNo());
        detail.setTransDate(DAY);
        detail.setDetailNo(detailNo);
        detail = save(detail);
        EBCReceiptInfoJson json = new EBCReceiptInfoJson();
        json.setDetailId(detail.getId());
        save(json);
        return detail;
    }

    /**
     * Counts the JSON rows still held for one receipt; the first test uses it to tell which rows
     * the match removed.
     */
    private long jsonRows(Long detailId) {
        return entityManager.createQuery("select count(j) from EBCReceiptInfoJson j where j.detailId = ?1", Long.class)
                .setParameter(1, detailId).getSingleResult();
    }

    @Test
    void scheduleMatchesReceiptsOfTheVersionsItRuns() {
        bank("V1", "L1", true, "A1");
        bank("V2", "L2", true, "A2");
        DownloadListTask task = task("V1", "L1", "A1", TaskStatus.CHECKED);
        DownloadListTask excluded = task("V2", "L2", "A2", TaskStatus.CHECKED);
        DetailInfo today = txDetail("A1", DAY, "R-2026-12-01-1");
        DetailInfo yesterday = txDetail("A1", DAY.minusDays(1), "R-2026-11-30-2");
        DownloadListDetail byToday = receipt(task, "R-2026-12-01-1");
        // Receipt -2 has no detail of its own on DAY, yet the test expects it to pair with
        // yesterday's detail and take that detail's receipt number. Receipt -3 is expected to pair
        // with nothing.
        DownloadListDetail byDailyCut = receipt(task, "R-2026-12-01-2");
        DownloadListDetail unmatched = receipt(task, "R-2026-12-01-3");

        // Both versions have enabled logins and CHECKED tasks, so only the --unExecuteBankVersion
        // option keeps V2 out of this run.
        command("schedule", "--unExecuteBankVersion=V2");

        byToday = find(DownloadListDetail.class, byToday.getId());
        // Three receipts, three outcomes: matched by the same receipt number, matched to
        // yesterday's detail, and not matched.
        assertEquals(MatchStatusEnum.SUCCESS.getId(), byToday.getMatchFlag());
        assertEquals(today.getId(), byToday.getDetailId());
        assertEquals("R-2026-12-01-1", byToday.getDetailNo());
        byDailyCut = find(DownloadListDetail.class, byDailyCut.getId());
        assertEquals(MatchStatusEnum.SUCCESS.getId(), byDailyCut.getMatchFlag());
        assertEquals(yesterday.getId(), byDailyCut.getDetailId());
        assertEquals("R-2026-11-30-2", byDailyCut.getDetailNo());
        unmatched = find(DownloadListDetail.class, unmatched.getId());
        assertEquals(MatchStatusEnum.FAIL.getId(), unmatched.getMatchFlag());
        assertNull(unmatched.getDetailId());
        task = find(DownloadListTask.class, task.getId());
        assertEquals(TaskStatus.FINISH.getId(), task.getStatus());
        // Worked numbers: 2 of the 3 receipts matched. txDetailNum counts only the one detail
        // dated DAY, not yesterday's, even though yesterday's detail was matched.
        assertEquals(2, task.getMatchNum());
        assertEquals(3, task.getReceiptNum());
        assertEquals(1, task.getTxDetailNum());
        assertEquals(ReceiptDefectTypeEnum.FINISH.getCode(), task.getDefectType());
        // Matched receipts lose their JSON row; the unmatched one keeps it.
        assertEquals(0, jsonRows(byToday.getId()) + jsonRows(byDailyCut.getId()));
        assertEquals(1, jsonRows(unmatched.getId()));
        assertEquals(TaskStatus.CHECKED.getId(), find(DownloadListTask.class, excluded.getId()).getStatus());
    }

    @Test
    void moreTransactionDetailsThanReceiptsIsAPushDefectUntilTheReceiptsArrive() {
        // No bank() rows are written here, because the MatchTask is given version, login, tenant,
        // account and date itself. Its transDate string is DAY written as yyyy-MM-dd.
        DownloadListTask task = task("V1", "L1", "A1", TaskStatus.CHECKED);
        txDetail("A1", DAY, "R-1");
        txDetail("A1", DAY, "R-2");
        receipt(task, "R-1");
        MatchTask matchTask = new MatchTask(ReceiptHandlerRequest.builder().taskId(task.getId()).bankVersion("V1").bankLoginId("L1")
                .customId(TENANT).transDate("2026-12-01").accNo("A1").type(HandlerType.MATCH.getName()).build());

        // Two details against one receipt give one match, and the task is marked
        // PUSH_DEFECT_RECEIPT rather than FINISH.
        matchTask.run();
        DownloadListTask defective = find(DownloadListTask.class, task.getId());
        assertEquals(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode(), defective.getDefectType());
        assertEquals(1, defective.getMatchNum());

        receipt(task, "R-2");
        // Running the same MatchTask again after the second receipt arrives turns the defect to
        // FINISH, so one task object can be run more than once.
        matchTask.run();
        assertEquals(ReceiptDefectTypeEnum.FINISH.getCode(), find(DownloadListTask.class, task.getId()).getDefectType());
    }

    @Test
    void executeListWinsOverUnExecuteList() {
        ScheduleHanlder handler = new MatchHandler();
        // With no parameters set, every version runs.
        assertTrue(handler.isNeedExecuteOfBank("B"));
        // Both lists are comma separated. When executeBankVersion is given, only its members run,
        // so B, named in both lists, still runs and C does not.
        handler.setParamsMap(Map.of("executeBankVersion", "A,B", "unExecuteBankVersion", "B"));
        assertTrue(handler.isNeedExecuteOfBank("B"));
        assertFalse(handler.isNeedExecuteOfBank("C"));
        // Without an execute list, a version named in unExecuteBankVersion is skipped and any
        // other version runs.
        handler.setParamsMap(Map.of("unExecuteBankVersion", "B"));
        assertFalse(handler.isNeedExecuteOfBank("B"));
        assertTrue(handler.isNeedExecuteOfBank("C"));
    }

    @Test
    void afterJobAndNextStageRunWhenSubProcessThrows() {
        List<String> steps = new ArrayList<>();
        ScheduleHanlder first = new ScheduleHanlder("first") {
            public void subProcess() {
                throw new IllegalStateException("broken stage");
            }

            // afterJob returns the result of List.add, which is true, to satisfy its boolean
            // return type.
            public boolean afterJob() {
                return steps.add("afterJob");
            }
        };
        first.setNextHandler(new ScheduleHanlder("second") {
            public void subProcess() {
                steps.add("second");
            }
        });
        // process must not let the stage's exception out, or the test would end here. It still
        // calls afterJob and then hands over to the next handler, in that order.
        first.process();
        assertEquals(List.of("afterJob", "second"), steps);
    }

    @Test
    void gettersQueryOncePerVersionInARunAndFilterByLoginAndAccount() {
        bank("V1", "L1", true, "A1");
        bank("V1", "L2", true, "A2");
        task("V1", "L1", "A1", TaskStatus.CHECKED);
        // A3's task is MATCHING and A3 is no login's account, so none of the task queries below
        // counts it. A3 is used only by the reconciliation row.
        task("V1", "L1", "A3", TaskStatus.MATCHING);
        task("V1", "L2", "A2", TaskStatus.CHECKED);
        ReconciliationInfo reconciliation = new ReconciliationInfo();
        reconciliation.setCustomId(TENANT);
        reconciliation.setBankVersionId("V1");
        reconciliation.setBankLoginId("L1");
        reconciliation.setAccNo("A3");
        reconciliation.setTransDate(DAY);
        save(reconciliation);
        List<Integer> sizes = new ArrayList<>();
        ScheduleHanlder stage = new ScheduleHanlder("getters") {
            public void subProcess() {
                // V1/L1 has the single account A1.
                List<BankAcnt> acnts = getAcntsListByBankLogin("V1", "L1");
                sizes.add(acnts.size());
                sizes.add(getDownloadListTasksOfMatch("V1", "L1", acnts).size());
                // This task is added mid-run. The L2 query just after still returns 1, since V1's
                // tasks were already read once by the L1 query in this process call.
                task("V1", "L2", "A2", TaskStatus.CHECKED);
                sizes.add(getDownloadListTasksOfMatch("V1", "L2", getAcntsListByBankLogin("V1", "L2")).size());
                // With true, the reconciliation row for A3, which is not among acnts, is left out,
                // giving 0; with false it is counted, giving 1.
                sizes.add(getReconciliationListTasksOfUpload("V1", "L1", DAY, acnts, true).size());
                sizes.add(getReconciliationListTasksOfUpload("V1", "L1", DAY, acnts, false).size());
            }
        };
        stage.process();
        // Order of the sizes: L1 accounts, L1 tasks, L2 tasks, reconciliations with true, then
        // reconciliations with false.
        assertEquals(List.of(1, 1, 1, 0, 1), sizes);
        stage.setParamsMap(null);
        stage.process();
        // The second process call reads afresh. L2 now shows the two A2 tasks that existed when V1
        // was first queried in this call, but not the third one this call adds.
        assertEquals(List.of(1, 1, 1, 0, 1, 1, 1, 2, 0, 1), sizes);
    }
}
