/*
 * Evaluates condition formulas in the order they were added; the first one that evaluates to
 * Boolean.TRUE selects its paired formula. If none does, the default formula is evaluated, or null
 * is returned when there is no default. The factors are every variable in every condition, every
 * formula and the default.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.formula.FormulaEngine;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 多条件表达式，第一个成立的条件决定公式，都不成立时取默认公式
 */
public class MulCondtionCalculateExpr implements ICalculateExpr {

    private final String targetField;

    /**
     * key 条件，value 公式
     */
    private final Map<String, String> conditionExprs = new LinkedHashMap<>(16);

    private String defaultExpr;

    public MulCondtionCalculateExpr(String targetField) {
        this.targetField = targetField;
    }

    public void addConditionExpr(String condition, String formula) {
        conditionExprs.put(condition, formula);
    }

    public void setDefaultExpr(String formula) {
        this.defaultExpr = formula;
    }

    @Override
    public Set<String> getCalFactors() {
        Set<String> factors = new HashSet<>(16);
        for (Entry<String, String> entry : conditionExprs.entrySet()) {
            factors.addAll(FormulaCalculateExpr.getVariables(entry.getKey()));
            factors.addAll(FormulaCalculateExpr.getVariables(entry.getValue()));
        }
        if (defaultExpr != null) {
            factors.addAll(FormulaCalculateExpr.getVariables(defaultExpr));
        }
        return factors;
    }

    @Override
    public String getTargetField() {
        return targetField;
    }

    @Override
    public Object calculate(Map<String, Object> billInfo) {
        for (Entry<String, String> entry : conditionExprs.entrySet()) {
            // Only exactly Boolean.TRUE counts, so a condition that evaluates to a number or a
            // string is treated as not met.
            if (Boolean.TRUE.equals(FormulaEngine.execExcelFormula(entry.getKey(), billInfo))) {
                return FormulaEngine.execExcelFormula(entry.getValue(), billInfo);
            }
        }
        // A null result here makes the executor keep the model's existing value.
        return defaultExpr == null ? null : FormulaEngine.execExcelFormula(defaultExpr, billInfo);
    }
}
