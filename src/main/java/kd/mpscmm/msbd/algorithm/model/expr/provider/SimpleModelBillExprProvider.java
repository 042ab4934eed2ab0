/*
 * Formulas for stock bills that carry only quantity, price and amount: amount from quantity and
 * price, the price derived back when amount was edited, and the parent's quantity expressions.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 简单模式因子提供者：只有单价、金额和数量的库存单据
 */
public class SimpleModelBillExprProvider extends AbstractModelExprProvider {

    @Override
    public String getKey() {
        return "simplebill";
    }

    @Override
    public List<ICalculateExpr> provide(String billentity, String changedProp) {
        List<ICalculateExpr> cals = new ArrayList<>(16);

        // A qty of 10 at a price of 5 gives 50.
        cals.add(FormulaCalculateExpr.create("amount", "qty * price"));

        // price is derived back only when amount itself was edited.
        if ("amount".equals(changedProp)) {
            // With amount edited, the sorter drops the formula above, so an amount of 60 over a
            // qty of 10 gives a price of 6.
            cals.add(FormulaCalculateExpr.create("price", "amount / qty"));
        }

        cals.addAll(getQtyPreinBillAlgorithm());
        return cals;
    }
}
