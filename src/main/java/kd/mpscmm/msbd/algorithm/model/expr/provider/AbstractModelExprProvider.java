package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.ConstsCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.DiscountTypeConditionExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.ExrateConvertCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.MulCondtionCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.UnitConvertCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.DeductibleRateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.purin.InterCostAmountExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalExprProvider;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 模型计算因子提供者
 */
public abstract class AbstractModelExprProvider implements ICalExprProvider {

    /**
     * Purchase order bills get only quantity conversion. Every other entity also gets actual price
     * and actual tax price, added before the quantity expressions.
     */
    protected List<ICalculateExpr> getCommonPreinBillAlgorithm(String billentity, String changedProp) {
        List<ICalculateExpr> cals = new ArrayList<>(16);

        if (!"pm_purorderbill".equals(billentity)) {
            MulCondtionCalculateExpr actPriceExpr = new MulCondtionCalculateExpr("actualprice");
            // Without a discount the actual price equals price. With one, it is the discounted
            // amount divided by qty, e.g. 900 / 10 = 90.
            actPriceExpr.addConditionExpr("discountamount = 0", "price");
            actPriceExpr.setDefaultExpr("amount / qty");
            cals.add(actPriceExpr);

            MulCondtionCalculateExpr actTaxPriceExpr = new MulCondtionCalculateExpr("actualtaxprice");
            actTaxPriceExpr.addConditionExpr("discountamount = 0", "priceandtax");
            actTaxPriceExpr.setDefaultExpr("amountandtax / qty");
            cals.add(actTaxPriceExpr);

        }
        cals.addAll(getQtyPreinBillAlgorithm());
        return cals;
    }

    /**
     * 基本数量换算
     */
    protected List<ICalculateExpr> getQtyPreinBillAlgorithm() {
        // Base and assistant quantities are each converted from unit and qty, not from one
        // another.
        List<ICalculateExpr> cals = new ArrayList<>(16);
        //基本单位数量
        cals.add(new UnitConvertCalculateExpr("baseunit", "baseqty", "unit", "qty"));

        //辅助计量单位数量
        cals.add(new UnitConvertCalculateExpr("assistunit", "assistqty", "unit", "qty"));
        return cals;
    }

    /**
     * 折扣额
     *
     * @param priceField 折扣所依的单价字段
     */
    protected ICalculateExpr getDiscountAmountExpr(String priceField) {
        // The discount depends on the discount type. Rate type takes a percentage of the price
        // times qty (113 at 10 with qty 5 gives 56.5). Amount type treats discountrate as a
        // per-unit amount times qty. Any other type gives zero.
        DiscountTypeConditionExpr discountAmountExpr = new DiscountTypeConditionExpr("discountamount");
        discountAmountExpr.setRateExpr(priceField + " * ( discountrate / 100 ) * qty");
        discountAmountExpr.setAmountExpr("discountrate * qty");
        discountAmountExpr.setDefaultExpr(new ConstsCalculateExpr("discountamount", BigDecimal.ZERO));
        return discountAmountExpr;
    }

    /**
     * 修改折扣额时反算折扣率
     *
     * @param priceField 折扣所依的单价字段
     */
    protected ICalculateExpr getDiscountRateExpr(String priceField) {
        // Derives discountrate back by discount type, defaulting to zero. Rate type gives the
        // percentage: 56.5 / (113 * 5) * 100 = 10.
        DiscountTypeConditionExpr discountRateExpr = new DiscountTypeConditionExpr("discountrate");
        discountRateExpr.setRateExpr("discountamount /(" + priceField + " * qty ) * 100");
        discountRateExpr.setAmountExpr("discountamount / qty");
        discountRateExpr.setDefaultValue(BigDecimal.ZERO);
        return discountRateExpr;
    }

    /**
     * 修改金额时反算单价
     *
     * @param priceField 单价字段
     * @param amountField 金额字段
     */
    protected ICalculateExpr getPriceByAmountExpr(String priceField, String amountField) {
        // Inverts the discount. Rate type gives 1017 / 10 / 0.9 = 113. Amount type adds the
        // per-unit discount back. Otherwise it is a plain division by qty.
        DiscountTypeConditionExpr priceExpr = new DiscountTypeConditionExpr(priceField);
        priceExpr.setRateExpr(amountField + " / qty / (1 - discountrate/100)");
        priceExpr.setAmountExpr(amountField + " / qty + discountrate");
        priceExpr.setDefaultExpr(amountField + " / qty");
        return priceExpr;
    }

    /**
     * 本位币金额，采购入库类单据另有可抵扣税额
     *
     * @param deductibleAmountExpr 本位币可抵扣税额的表达式
     */
    protected List<ICalculateExpr> getBaseAmountAlgorithm(String billentity, ICalculateExpr deductibleAmountExpr) {
        List<ICalculateExpr> cals = new ArrayList<>(16);
        // Base-currency values are converted from transaction values. baseamount is their
        // difference, so the three base figures always add up.
        cals.add(new ExrateConvertCalculateExpr("baseamountandtax", "amountandtax"));
        cals.add(new ExrateConvertCalculateExpr("basetaxamount", "taxamount"));
        cals.add(FormulaCalculateExpr.create("baseamount", "baseamountandtax - basetaxamount"));

        // Only these two entities get the deductible expressions, placed after basetaxamount,
        // which the deductible amount reads.
        if ("im_purinbill".equals(billentity) || "im_ospurinbill".equals(billentity)) {
            cals.add(new DeductibleRateExpr());
            cals.add(deductibleAmountExpr);
            cals.add(new InterCostAmountExpr());
        }
        return cals;
    }

}
