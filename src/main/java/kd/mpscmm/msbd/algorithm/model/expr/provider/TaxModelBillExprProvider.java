package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.AmountAndTaxExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.TaxDeductibleAmountExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 含税模式因子提供者：录入含税单价
 */
public class TaxModelBillExprProvider extends AbstractModelExprProvider {

    @Override
    public String getKey() {
        return "taxbill";
    }

    @Override
    public List<ICalculateExpr> provide(String billentity, String changedProp) {
        List<ICalculateExpr> cals = new ArrayList<>(16);

        // Removes tax from the inclusive price: 113 at 13 gives 100.
        cals.add(FormulaCalculateExpr.create("price", "priceandtax / ( 1 + taxrate / 100 )"));
        cals.add(getDiscountAmountExpr("priceandtax"));
        cals.add(new AmountAndTaxExpr());
        // Tax share of an inclusive amount: 1130 / 113 * 13 = 130.
        cals.add(FormulaCalculateExpr.create("taxamount", "amountandtax / ( 100 + taxrate ) * taxrate"));
        cals.add(FormulaCalculateExpr.create("amount", "amountandtax - taxamount"));

        cals.addAll(getBaseAmountAlgorithm(billentity, new TaxDeductibleAmountExpr()));

        cals.addAll(getCommonPreinBillAlgorithm(billentity, changedProp));

        if ("discountamount".equals(changedProp)) {
            cals.add(getDiscountRateExpr("priceandtax"));
        }

        if ("amountandtax".equals(changedProp)) {
            cals.add(getPriceByAmountExpr("priceandtax", "amountandtax"));
        }

        return cals;
    }
}
