/*
 * Computes curdeductibleamt for bills whose amounts include tax. When the rates match, it returns
 * basetaxamount. Otherwise it strips tax from amountandtax, applies the deductible rate, rounds to
 * the settlement currency precision and converts by exchange rate and quotation.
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
 * @description 含税抵扣金额计算
 */
public class TaxDeductibleAmountExpr extends DeductibleAmountExpr {
    @Override
    public Set<String> getCalFactors() {
        Set<String> factors = new HashSet<>(3);
        factors.add("amountandtax");
        factors.add("taxrate");
        factors.add("deductiblerate");
        factors.add("exchangerate");
        factors.add("settlecurrency");
        factors.add("settlecurrency.amtprecision");
        factors.add("quotation");
        factors.add("basetaxamount");
        return factors;
    }

    @Override
    public String getTargetField() {
        return "curdeductibleamt";
    }

    @Override
    public Object calculate(Map<String, Object> billInfo) {
        // Equal rates skip the formula and reuse basetaxamount, which getBaseAmountAlgorithm
        // places before this expression.
        if(isSameTaxRate(billInfo)){
            return billInfo.get("basetaxamount");
        } else {
            //表达式
            String exp = "amountandtax * 100 / (100 + taxrate) * deductiblerate / 100";
            // 1130 at tax rate 13 and deductible rate 9 gives 1130 * 100 / 113 = 1000, then 1000 *
            // 9 / 100 = 90.
            BigDecimal curdeductibleamt = (BigDecimal)FormulaEngine.execExcelFormula(exp, billInfo);
            if (null != curdeductibleamt) {
                // Rounding is half-up at settlecurrency.amtprecision, defaulting to 2 places,
                // before conversion by exchangerate and quotation.
                curdeductibleamt = curdeductibleamt.setScale((Integer)billInfo.getOrDefault("settlecurrency.amtprecision", 2), RoundingMode.HALF_UP);
                Object quotation = billInfo.get("quotation");
                BigDecimal exchangerate = (BigDecimal)billInfo.getOrDefault("exchangerate", BigDecimal.ZERO);
                return ExrateConvertCalculateExpr.convert(curdeductibleamt, exchangerate, quotation);
            } else {
                return BigDecimal.ZERO;
            }
        }
    }
}
