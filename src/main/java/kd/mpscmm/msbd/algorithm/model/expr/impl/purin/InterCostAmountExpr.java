/*
 * Fixed formula for intercostamt: 130 - 100 gives 30.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl.purin;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;

/**
 * @description 本位币不可抵扣税额：本位币税额 - 本位币可抵扣税额
 */
public class InterCostAmountExpr extends FormulaCalculateExpr {

    public InterCostAmountExpr() {
        super("intercostamt", "basetaxamount - curdeductibleamt");
    }
}
