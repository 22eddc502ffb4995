/*
 * Drives matching for one schedule pass. It goes through every bank version that
 * isNeedExecuteOfBank accepts, then through each login of that version, then through each task
 * that getDownloadListTasksOfMatch returns for the login's accounts. For each task it builds a
 * request from the task and runs a MatchTask on the current thread, so the tasks run one after
 * another. The loop state, such as the bank list, the logins and the execute filter, comes from
 * ScheduleHanlder.
 */
package kd.ebg.receipt.business.receipt.impl.schedule;

import java.util.Objects;

import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.impl.task.MatchTask;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

/**
 * 匹配环节：对每个需执行的银行版本的每个登录，运行其账号下CHECKED、MATCHING任务的MatchTask
 */
public class MatchHandler extends ScheduleHanlder {

    public MatchHandler() {
        super("match");
    }

    @Override
    public void subProcess() {
        MDC_Schedule();
        for (BankListEntity bank : getBankListEntities()) {
            String bankVersion = bank.getBankVersionId();
            if (!isNeedExecuteOfBank(bankVersion)) {
                continue;
            }
            for (BankLogin bankLogin : getBankLoginList()) {
                // Objects.equals handles a null version id on either side, so a login without a
                // version is skipped rather than throwing.
                if (!Objects.equals(bankLogin.getBankVersionId(), bankVersion)) {
                    continue;
                }
                String bankLoginId = bankLogin.getBankLoginId();
                // The account list is fetched anew for each login and limits which download tasks
                // are matched.
                for (DownloadListTask task : getDownloadListTasksOfMatch(bankVersion, bankLoginId, getAcntsListByBankLogin(bankVersion, bankLoginId))) {
                    // run only moves on to subProcess when MatchTask's preTask returns true, and
                    // any exception it throws ends the whole schedule loop.
                    new MatchTask(ReceiptHandlerRequest.builder()
                            .taskId(task.getId())
                            .bankVersion(bankVersion)
                            .bankLoginId(bankLoginId)
                            .customId(task.getCustomId())
                            .transDate(LocalDateUtil.formatDate(task.getTransDate()))
                            .accNo(task.getAccNo())
                            .type(HandlerType.MATCH.getName())
                            .build()).run();
                }
            }
        }
    }
}
