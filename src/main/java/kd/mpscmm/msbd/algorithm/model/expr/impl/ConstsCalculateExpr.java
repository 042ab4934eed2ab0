/*
 * Expression that returns the same value every time; it has no factors, so the sorter never
 * reaches it from an edited field on its own.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 常量表达式
 */
public class ConstsCalculateExpr implements ICalculateExpr {

    private final String targetField;

    private final BigDecimal value;

    public ConstsCalculateExpr(String targetField, BigDecimal value) {
        this.targetField = targetField;
        this.value = value;
    }

    @Override
    public Set<String> getCalFactors() {
        // With no factors, billInfo is empty here; a null value makes the executor store nothing
        // for the target.
        return Collections.emptySet();
    }

    @Override
    public String getTargetField() {
        return targetField;
    }

    @Override
    public Object calculate(Map<String, Object> billInfo) {
        return value;
    }
}
