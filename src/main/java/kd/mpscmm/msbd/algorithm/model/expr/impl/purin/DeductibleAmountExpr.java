/*
 * Shared base for the deductible tax amount expressions: it decides whether the bill's tax rate
 * equals its deductible rate, so subclasses can skip their formula.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl.purin;

import java.math.BigDecimal;
import java.util.Map;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * @description 抵扣金额计算
 */
public abstract class DeductibleAmountExpr implements ICalculateExpr {
    /**
     * @Description 当前单据是否为相同税率，相同直接使用税额，不同则进行计算
     */
    protected final boolean isSameTaxRate(Map<String, Object> billInfo) {
        BigDecimal taxRate = (BigDecimal)billInfo.getOrDefault("taxrate", BigDecimal.ZERO);
        BigDecimal deTaxRate = (BigDecimal)billInfo.getOrDefault("deductiblerate", BigDecimal.ZERO);
        // compareTo ignores scale, so 13 and 13.00 match, and a missing rate counts as zero.
        return taxRate.compareTo(deTaxRate) == 0;
    }
}
