/*
 * Lists, without ordering them, the formulas for a row whose pre-tax price was entered: the
 * tax-inclusive price, discount, amount, tax and total, then the base-currency and common
 * expressions taken from the parent class. Two reverse formulas are added only when their source
 * field was edited. The sorter later orders the list by dependency.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.NoTaxDeductibleAmountExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 不含税模式因子提供者：录入不含税单价
 */
public class NoTaxModelBillExprProvider extends AbstractModelExprProvider {

    @Override
    public String getKey() {
        return "notaxbill";
    }

    @Override
    public List<ICalculateExpr> provide(String billentity, String changedProp) {
        List<ICalculateExpr> cals = new ArrayList<>(16);

        // taxrate is a percentage: price 100 at 13 gives 113.
        cals.add(FormulaCalculateExpr.create("priceandtax", "price * ( 1 + taxrate / 100 )"));
        cals.add(getDiscountAmountExpr("price"));
        // A price of 100, qty 10 and a discount of 100 give 900.
        cals.add(FormulaCalculateExpr.create("amount", "price * qty - discountamount"));
        // taxrate is a percentage, so 900 at 13 gives 117.
        cals.add(FormulaCalculateExpr.create("taxamount", "amount * taxrate / 100"));
        // 900 + 117 gives 1017.
        cals.add(FormulaCalculateExpr.create("amountandtax", "amount + taxamount"));

        cals.addAll(getBaseAmountAlgorithm(billentity, new NoTaxDeductibleAmountExpr()));

        cals.addAll(getCommonPreinBillAlgorithm(billentity, changedProp));

        // The discount rate is derived back only when the discount amount itself was edited.
        if ("discountamount".equals(changedProp)) {
            cals.add(getDiscountRateExpr("price"));
        }

        // When amount is edited, the sorter drops the amount formula and this one supplies price
        // instead.
        if ("amount".equals(changedProp)) {
            cals.add(getPriceByAmountExpr("price", "amount"));
        }

        return cals;
    }
}
