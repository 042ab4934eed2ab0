package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.ConstsCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.DiscountTypeConditionExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.ExrateConvertCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.AmountAndTaxExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.DeductibleRateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.InterCostAmountExpr;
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

        cals.add(FormulaCalculateExpr.create("price", "priceandtax * ( 1 - taxrate / 100 )"));
        // The discount depends on the discount type. Rate type takes a percentage of priceandtax
        // times qty (113 at 10 with qty 5 gives 56.5). Amount type treats discountrate as a
        // per-unit amount times qty. Any other type gives zero.
        DiscountTypeConditionExpr discountAmountExpr = new DiscountTypeConditionExpr("discountamount");
        discountAmountExpr.setRateExpr("priceandtax * ( discountrate / 100 ) * qty");
        discountAmountExpr.setAmountExpr("discountrate * qty");
        discountAmountExpr.setDefaultExpr(new ConstsCalculateExpr("discountamount", BigDecimal.ZERO));
        cals.add(discountAmountExpr);

        cals.add(new AmountAndTaxExpr());
        // Tax is taken as taxrate percent of amountandtax: 1130 at 13 gives 146.9. amount is the
        // remainder.
        cals.add(FormulaCalculateExpr.create("taxamount", "amountandtax * ( taxrate /100 )"));
        cals.add(FormulaCalculateExpr.create("amount", "amountandtax - taxamount"));

        // Base-currency values are converted from transaction values. baseamount is their
        // difference, so the three base figures always add up.
        cals.add(new ExrateConvertCalculateExpr("baseamountandtax", "amountandtax"));
        cals.add(new ExrateConvertCalculateExpr("basetaxamount", "taxamount"));
        cals.add(FormulaCalculateExpr.create("baseamount", "baseamountandtax - basetaxamount"));

        // Only these two entities get the deductible expressions, placed after basetaxamount,
        // which TaxDeductibleAmountExpr reads.
        if ("im_purinbill".equals(billentity) || "im_ospurinbill".equals(billentity)) {
            cals.add(new DeductibleRateExpr());
            cals.add(new TaxDeductibleAmountExpr());
            cals.add(new InterCostAmountExpr());
        }

        cals.addAll(getCommonPreinBillAlgorithm(billentity, changedProp));

        if("discountamount".equals(changedProp)){
            // Runs only when discountamount was edited, deriving discountrate back by discount
            // type and defaulting to zero.
            DiscountTypeConditionExpr discountRateExpr = new DiscountTypeConditionExpr("discountrate");
            discountRateExpr.setRateExpr("discountamount /(priceandtax * qty )");
            discountRateExpr.setAmountExpr("discountamount / qty");
            discountRateExpr.setDefaultValue(BigDecimal.ZERO);
            cals.add(discountRateExpr);
        }

        if("amountandtax".equals(changedProp)){
            // Inverts the discount when amountandtax is edited. Rate type gives 1017 / 10 / 0.9 =
            // 113. Amount type adds the per-unit discount back. Otherwise it is a plain division
            // by qty.
            DiscountTypeConditionExpr priceAndTaxExpr = new DiscountTypeConditionExpr("priceandtax");
            priceAndTaxExpr.setRateExpr("amountandtax / qty / (1 - discountrate/100)");
            priceAndTaxExpr.setAmountExpr("amountandtax / qty + discountrate");
            priceAndTaxExpr.setDefaultExpr("amountandtax / qty");

            cals.add(priceAndTaxExpr);
        }

        return cals;
    }
}
