/*
 * Uses the parent's formulas unchanged and only registers them under the key "taxbill".
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

/**
 * @description 含税模式因子提供者：录入含税单价，公式与价税合一模式相同
 */
public class TaxModelBillExprProvider extends TaxInPriceModelBillExprProvider {

    @Override
    public String getKey() {
        return "taxbill";
    }
}
