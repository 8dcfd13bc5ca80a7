/*
 * Maps the bill status codes "A" to "F" and "0" to constants. toString returns the raw code, and
 * fromVal scans values() for an exact match, falling back to UNKNOW.
 */
package kd.scm.scp.common.enums;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum BillStatus {
    /**
     * A：暂存
     * B：已提交
     * C：已审核
     * D：重新审核
     * E：已确认
     * F：已打回
     * 0：未知
     */
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C"),
    REAUDIT("D"),
    CONFIRM("E"),
    UNCONFIRM("F"),
    UNKNOW("0");

    private final String val;

    BillStatus(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

    @Override
    public String toString() {
        return this.val;
    }

    /**
     * This is an instance method, but its receiver is never read. A null val throws from equals.
     */
    public BillStatus fromVal(final String val) {
        for (BillStatus status : BillStatus.values()) {
            if (val.equals(status.getVal())) {
                return status;
            }
        }
        return UNKNOW;
    }
}
