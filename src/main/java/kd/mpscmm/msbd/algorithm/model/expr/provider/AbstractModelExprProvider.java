package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.MulCondtionCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.UnitConvertCalculateExpr;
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

}
