/*
 * Builds the expression list for bills whose price includes tax, with discounts. It derives net
 * price, discount, total, tax and amount, then the base currency amounts with the tax-based
 * deductible amount for the two entities getBaseAmountAlgorithm names. The common price and
 * quantity expressions follow, and last come the reverse calculations for the edited field.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.AmountAndTaxExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.TaxDeductibleAmountExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 价税合一模式因子提供者
 */
public class TaxInPriceModelBillExprProvider extends AbstractModelExprProvider {

    @Override
    public String getKey() {
        return "priceintaxbill";
    }

    @Override
    public List<ICalculateExpr> provide(String billentity, String changedProp) {
        List<ICalculateExpr> cals = new ArrayList<>(16);

        // priceandtax 113 at taxrate 13 gives price 100.
        cals.add(FormulaCalculateExpr.create("price", "priceandtax / ( 1 + taxrate / 100 )"));
        cals.add(getDiscountAmountExpr("priceandtax"));
        cals.add(new AmountAndTaxExpr());
        // Tax is divided out of amountandtax: 1130 at 13 gives 130. amount is the remainder.
        cals.add(FormulaCalculateExpr.create("taxamount", "amountandtax / ( 100 + taxrate ) * taxrate"));
        cals.add(FormulaCalculateExpr.create("amount", "amountandtax - taxamount"));

        cals.addAll(getBaseAmountAlgorithm(billentity, new TaxDeductibleAmountExpr()));

        cals.addAll(getCommonPreinBillAlgorithm(billentity, changedProp));

        // Editing discountamount derives discountrate back, and editing amountandtax derives
        // priceandtax back. Each is appended after the forward expressions.
        if("discountamount".equals(changedProp)){
            cals.add(getDiscountRateExpr("priceandtax"));
        }

        if("amountandtax".equals(changedProp)){
            cals.add(getPriceByAmountExpr("priceandtax", "amountandtax"));
        }

        return cals;
    }
}
