/*
 * Converts a source amount into the base currency using the row's exchange rate and quotation
 * code: "0" multiplies, "1" divides, and any other code, or a zero rate under "1", gives zero.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 按汇率折算为本位币：报价方式 "0" 直接汇率（乘），"1" 间接汇率（除）
 */
public class ExrateConvertCalculateExpr implements ICalculateExpr {

    private final String targetField;

    private final String srcField;

    public ExrateConvertCalculateExpr(String targetField, String srcField) {
        this.targetField = targetField;
        this.srcField = srcField;
    }

    @Override
    public Set<String> getCalFactors() {
        // exrate and quotation are factors, so editing either one brings this conversion into the
        // sort.
        Set<String> factors = new HashSet<>(4);
        factors.add(srcField);
        factors.add("exrate");
        factors.add("quotation");
        return factors;
    }

    @Override
    public String getTargetField() {
        return targetField;
    }

    @Override
    public Object calculate(Map<String, Object> billInfo) {
        // Factors the executor left out because they were null count as zero; present values must
        // be BigDecimal.
        BigDecimal src = (BigDecimal) billInfo.getOrDefault(srcField, BigDecimal.ZERO);
        BigDecimal exrate = (BigDecimal) billInfo.getOrDefault("exrate", BigDecimal.ZERO);
        return convert(src, exrate, billInfo.get("quotation"));
    }

    /**
     * @return 折算后的金额；其他报价方式，或间接汇率为 0 时为 0
     */
    public static BigDecimal convert(BigDecimal src, BigDecimal exrate, Object quotation) {
        if ("0".equals(quotation)) {
            // 100 at a direct rate of 7 gives 700.
            return src.multiply(exrate);
        } else if ("1".equals(quotation) && BigDecimal.ZERO.compareTo(exrate) != 0) {
            // Division keeps 10 places, rounded half up: 100 at an indirect rate of 7 gives
            // 14.2857142857.
            return src.divide(exrate, 10, RoundingMode.HALF_UP);
        }
        // Returning zero here means an unknown code or a zero rate does not raise an exception.
        return BigDecimal.ZERO;
    }
}
