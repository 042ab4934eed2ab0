/*
 * Computes curdeductibleamt for bills whose amount excludes tax. When the tax rate and deductible
 * rate match, it returns basetaxamount unchanged. Otherwise it applies the deductible rate to
 * amount, rounds to the settlement currency precision and converts by exchange rate and quotation.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl.purin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.formula.FormulaEngine;
import kd.mpscmm.msbd.algorithm.model.expr.impl.ExrateConvertCalculateExpr;

/**
 * @description 不含税抵扣金额计算
 */
public class NoTaxDeductibleAmountExpr extends DeductibleAmountExpr {
    @Override
    public Set<String> getCalFactors() {
        // Declares the values this expression depends on, including basetaxamount for the
        // equal-rate case.
        Set<String> factors = new HashSet<>(3);
        factors.add("amount");
        factors.add("deductiblerate");
        factors.add("exchangerate");
        factors.add("settlecurrency");
        factors.add("settlecurrency.amtprecision");
        factors.add("quotation");
        factors.add("taxrate");
        factors.add("basetaxamount");
        return factors;
    }

    @Override
    public String getTargetField() {
        return "curdeductibleamt";
    }

    @Override
    public Object calculate(Map<String, Object> billInfo) {
        if(isSameTaxRate(billInfo)){
            return billInfo.get("basetaxamount");
        } else {
            //表达式
            String exp = "amount * deductiblerate / 100";
            // Amount 1000 at deductible rate 9 gives 1000 * 9 / 100 = 90.
            BigDecimal curdeductibleamt = (BigDecimal)FormulaEngine.execExcelFormula(exp, billInfo);
            if (null != curdeductibleamt) {
                // Rounds half-up to settlecurrency.amtprecision, or to 2 places when that key is
                // absent, before conversion.
                curdeductibleamt = curdeductibleamt.setScale((Integer)billInfo.getOrDefault("settlecurrency.amtprecision", 2), RoundingMode.HALF_UP);
                Object quotation = billInfo.get("quotation");
                BigDecimal exchangerate = (BigDecimal)billInfo.getOrDefault("exchangerate", BigDecimal.ZERO);
                return ExrateConvertCalculateExpr.convert(curdeductibleamt, exchangerate, quotation);
            } else {
                // A null formula result yields zero without any conversion.
                return BigDecimal.ZERO;
            }
        }
    }
}
