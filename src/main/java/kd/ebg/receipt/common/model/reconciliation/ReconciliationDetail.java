package kd.ebg.receipt.common.model.reconciliation;

/**
 * 对账明细
 */
public class ReconciliationDetail {
}
