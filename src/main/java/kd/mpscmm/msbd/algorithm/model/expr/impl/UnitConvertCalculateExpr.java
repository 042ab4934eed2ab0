/*
 * Converts a quantity from a source unit into a target unit as quantity times the source's
 * convertrate divided by the target's convertrate, keeping 10 places.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 单位换算：源单位的数量换算为目标单位的数量，按单位上的换算率（convertrate，一个该单位折合的公共计量数）
 */
public class UnitConvertCalculateExpr implements ICalculateExpr {

    private final String targetUnit;

    private final String targetQty;

    private final String srcUnit;

    private final String srcQty;

    public UnitConvertCalculateExpr(String targetUnit, String targetQty, String srcUnit, String srcQty) {
        this.targetUnit = targetUnit;
        this.targetQty = targetQty;
        this.srcUnit = srcUnit;
        this.srcQty = srcQty;
    }

    @Override
    public Set<String> getCalFactors() {
        // The target unit is a factor and the target quantity is not, so a change to either unit
        // or to the source quantity brings this expression in.
        Set<String> factors = new HashSet<>(4);
        factors.add(targetUnit);
        factors.add(srcUnit);
        factors.add(srcQty);
        return factors;
    }

    @Override
    public String getTargetField() {
        return targetQty;
    }

    /**
     * @return 换算后的数量，缺少单位时为 null
     */
    @Override
    public Object calculate(Map<String, Object> billInfo) {
        DynamicObject src = (DynamicObject) billInfo.get(srcUnit);
        DynamicObject target = (DynamicObject) billInfo.get(targetUnit);
        // Without both units there is nothing to convert, and the executor keeps the existing
        // quantity.
        if (src == null || target == null) {
            return null;
        }
        // A missing source quantity counts as zero.
        BigDecimal qty = (BigDecimal) billInfo.getOrDefault(srcQty, BigDecimal.ZERO);
        // 10 pieces at rate 1 into a unit with rate 12 gives 10 * 1 / 12 = 0.8333333333; the
        // target rate must be non-zero, because division by zero throws ArithmeticException.
        return qty.multiply((BigDecimal) src.get("convertrate"))
                .divide((BigDecimal) target.get("convertrate"), 10, RoundingMode.HALF_UP);
    }
}
