/*
 * Holds the request an actuator works on. run ignores the boolean that afterTask returns, and run
 * never calls match itself.
 */
package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;

/**
 * 任务执行器：run先执行preTask，返回true时再执行subProcess和afterTask
 */
public abstract class TaskActuator {

    protected ReceiptHandlerRequest receiptHandlerRequest;

    public TaskActuator(ReceiptHandlerRequest receiptHandlerRequest) {
        this.receiptHandlerRequest = receiptHandlerRequest;
    }

    public abstract boolean preTask();

    public abstract void subProcess();

    public abstract boolean afterTask();

    /**
     * 是否由本执行器处理该请求
     */
    public abstract boolean match();

    public void run() {
        if (preTask()) {
            subProcess();
            afterTask();
        }
    }
}
