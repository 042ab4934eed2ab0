/*
 * Copies taxrate into deductiblerate; the sorter drops an expression whose target is the edited
 * field, so editing deductiblerate stops the copy.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl.purin;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;

/**
 * @description 可抵扣率跟随税率，直到可抵扣率本身被修改
 */
public class DeductibleRateExpr extends FormulaCalculateExpr {

    public DeductibleRateExpr() {
        super("deductiblerate", "taxrate");
    }
}
