/*
 * Fixed formula for amountandtax: 113 * 10 - 113 gives 1017.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl.purin;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;

/**
 * @description 价税合计：含税单价 x 数量 - 折扣额
 */
public class AmountAndTaxExpr extends FormulaCalculateExpr {

    public AmountAndTaxExpr() {
        super("amountandtax", "priceandtax * qty - discountamount");
    }
}
