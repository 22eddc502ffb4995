/*
 * MatchHandler puts MATCH's name, match, into the type of each request it builds.
 */
package kd.ebg.receipt.business.receipt.entity;

/**
 * 任务执行器的类型，ReceiptHandlerRequest.type取其名称
 */
public enum HandlerType {
    MATCH("match");

    private final String name;

    HandlerType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
