/*
 * Builds the expression list for bills priced without tax: priceandtax, amount, amountandtax and
 * taxamount follow from price, qty and taxrate. Price is derived back from amount only when amount
 * itself was changed.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 简单不含税模式因子提供者
 */
public class SimpleNoTaxModelBillExprProvider extends AbstractModelExprProvider {

    @Override
    public String getKey() {
        return "simplenotaxbill";
    }

    @Override
    public List<ICalculateExpr> provide(String billentity, String changedProp) {
        List<ICalculateExpr> cals = new ArrayList<>(16);

        // Price 100 at taxrate 13 gives priceandtax 113.
        cals.add(FormulaCalculateExpr.create("priceandtax", "price * (1 + taxrate / 100)"));

        cals.add(FormulaCalculateExpr.create("amount", "qty * price"));

        cals.add(FormulaCalculateExpr.create("amountandtax", "amount + taxamount"));

        // Amount 1000 at taxrate 13 gives taxamount 130.
        cals.add(FormulaCalculateExpr.create("taxamount", "amount * taxrate/100"));

        if("amount".equals(changedProp)){
            cals.add(FormulaCalculateExpr.create("price", "amount / qty"));
        }

        return cals;
    }
}
