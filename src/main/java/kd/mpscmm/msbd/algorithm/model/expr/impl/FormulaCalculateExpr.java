/*
 * Wraps a spreadsheet-style formula that FormulaEngine evaluates against the factor values. The
 * factors are every identifier-like token in the formula, collected once when the expression is
 * built.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.formula.FormulaEngine;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 公式表达式，计算因子为公式中的变量
 */
public class FormulaCalculateExpr implements ICalculateExpr {

    /**
     * Tokens start with a letter or underscore and may contain digits, underscores and dots, so
     * "price * ( 1 + taxrate / 100 )" yields price and taxrate, and numbers are never factors.
     */
    private static final Pattern VARIABLE = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    private final String targetField;

    private final String formula;

    private final Set<String> factors;

    /**
     * Protected, so subclasses can fix their own target and formula; other callers go through
     * create.
     */
    protected FormulaCalculateExpr(String targetField, String formula) {
        this.targetField = targetField;
        this.formula = formula;
        this.factors = getVariables(formula);
    }

    public static FormulaCalculateExpr create(String targetField, String formula) {
        return new FormulaCalculateExpr(targetField, formula);
    }

    /**
     * 公式中的变量
     */
    static Set<String> getVariables(String formula) {
        // A HashSet collapses repeated variables into one factor.
        Set<String> variables = new HashSet<>(8);
        Matcher matcher = VARIABLE.matcher(formula);
        while (matcher.find()) {
            variables.add(matcher.group());
        }
        return variables;
    }

    @Override
    public Set<String> getCalFactors() {
        return factors;
    }

    @Override
    public String getTargetField() {
        return targetField;
    }

    @Override
    public Object calculate(Map<String, Object> billInfo) {
        // billInfo holds only the factors that are not null; how a missing variable is treated is
        // left to FormulaEngine.
        return FormulaEngine.execExcelFormula(formula, billInfo);
    }
}
