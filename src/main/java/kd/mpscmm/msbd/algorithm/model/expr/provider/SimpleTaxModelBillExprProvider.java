/*
 * Builds the expression list for bills priced with tax: price, amount, amountandtax and taxamount
 * follow from priceandtax, qty and taxrate. priceandtax is derived back from amountandtax only
 * when that total was changed.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 简单含税模式因子提供者
 */
public class SimpleTaxModelBillExprProvider extends AbstractModelExprProvider {

    @Override
    public String getKey() {
        return "simpletaxbill";
    }

    @Override
    public List<ICalculateExpr> provide(String billentity, String changedProp) {
        List<ICalculateExpr> cals = new ArrayList<>(16);

        cals.add(FormulaCalculateExpr.create("price", "priceandtax / ( 1 + taxrate / 100 )"));

        cals.add(FormulaCalculateExpr.create("amount", "amountandtax - taxamount"));

        cals.add(FormulaCalculateExpr.create("amountandtax", "priceandtax * qty"));

        // Divides the tax out of the total, so 1130 at taxrate 13 gives 1130 / 113 * 13 = 130.
        cals.add(FormulaCalculateExpr.create("taxamount", "amountandtax / ( 100 + taxrate ) * taxrate"));

        if("amountandtax".equals(changedProp)){
            cals.add(FormulaCalculateExpr.create("priceandtax", "amountandtax / qty"));
        }

        return cals;
    }
}
