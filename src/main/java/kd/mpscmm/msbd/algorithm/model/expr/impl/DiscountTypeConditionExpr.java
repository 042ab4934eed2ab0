/*
 * Picks one of up to three sub-expressions by the row's discount type, "A" for the rate branch,
 * "B" for the amount branch and anything else for the default, and returns that branch's result.
 * Each branch is built for the same target field. The factors are the union of discounttype and
 * every branch's factors, so the sorter orders this expression after the inputs of all branches.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 按折扣类型取公式：A 折扣率(%)，B 单位折扣额，其他取默认
 */
public class DiscountTypeConditionExpr implements ICalculateExpr {

    /**
     * 折扣率
     */
    public static final String DISCOUNT_RATE = "A";

    /**
     * 单位折扣额
     */
    public static final String DISCOUNT_AMOUNT = "B";

    private final String targetField;

    /**
     * Every branch is optional; when the chosen branch is unset, calculate returns null.
     */
    private ICalculateExpr rateExpr;

    private ICalculateExpr amountExpr;

    private ICalculateExpr defaultExpr;

    public DiscountTypeConditionExpr(String targetField) {
        this.targetField = targetField;
    }

    public void setRateExpr(String formula) {
        // Each setter replaces the branch and builds its formula for this expression's target
        // field.
        this.rateExpr = FormulaCalculateExpr.create(targetField, formula);
    }

    public void setAmountExpr(String formula) {
        this.amountExpr = FormulaCalculateExpr.create(targetField, formula);
    }

    public void setDefaultExpr(String formula) {
        this.defaultExpr = FormulaCalculateExpr.create(targetField, formula);
    }

    public void setDefaultExpr(ICalculateExpr defaultExpr) {
        this.defaultExpr = defaultExpr;
    }

    public void setDefaultValue(BigDecimal value) {
        // A constant default gives the target a fixed value whenever the type is neither "A" nor
        // "B".
        this.defaultExpr = new ConstsCalculateExpr(targetField, value);
    }

    @Override
    public Set<String> getCalFactors() {
        Set<String> factors = new HashSet<>(16);
        // discounttype is always a factor, so changing the type brings this expression into the
        // sort.
        factors.add("discounttype");
        // Branches that are not set are skipped, so an expression with no branches has only
        // discounttype as a factor.
        for (ICalculateExpr expr : new ICalculateExpr[] {rateExpr, amountExpr, defaultExpr}) {
            if (expr != null) {
                factors.addAll(expr.getCalFactors());
            }
        }
        return factors;
    }

    @Override
    public String getTargetField() {
        return targetField;
    }

    @Override
    public Object calculate(Map<String, Object> billInfo) {
        Object discountType = billInfo.get("discounttype");
        ICalculateExpr expr = defaultExpr;
        // The comparison uses String equals, so a null type, a type that is not a String, or "C"
        // all fall through to the default.
        if (DISCOUNT_RATE.equals(discountType)) {
            expr = rateExpr;
        } else if (DISCOUNT_AMOUNT.equals(discountType)) {
            expr = amountExpr;
        }
        // A null here makes the executor keep the model's existing value.
        return expr == null ? null : expr.calculate(billInfo);
    }
}
