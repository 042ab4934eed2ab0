/*
 * Supplies only the unit conversion expressions, filling baseqty and assistqty from unit and qty
 * whatever the bill entity or changed property.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.List;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 单位换算计算因子自定义提供者
 */
public class QtyConvertExprProvider extends AbstractModelExprProvider {

    @Override
    public String getKey() {
        return "quantityconversion";
    }

    @Override
    public List<ICalculateExpr> provide(String billentity, String changeProp) {
        return getQtyPreinBillAlgorithm();
    }
}
