package kd.bos.formula;

import java.math.BigDecimal;
import java.util.Map;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.parser.ParseException;

/**
 * Stand-in for the host platform's formula engine, handed on to EvalEx: arithmetic and comparisons
 * on BigDecimal. As in a spreadsheet an empty cell counts as 0.
 */
public class FormulaEngine {

    /**
     * @return a BigDecimal or a Boolean, or null where the formula can't be computed (a division by
     *         zero)
     */
    public static Object execExcelFormula(String formula, Map<String, Object> values) {
        Expression expression = new Expression(formula);
        try {
            for (String variable : expression.getUsedVariables()) {
                Object value = values.get(variable);
                expression.with(variable, value == null ? BigDecimal.ZERO : value);
            }
            Object result = expression.evaluate().getValue();
            if (result instanceof BigDecimal && ((BigDecimal) result).scale() < 0) {
                // 1E+2 is written as 100
                return ((BigDecimal) result).setScale(0);
            }
            return result;
        } catch (EvaluationException e) {
            return null;
        } catch (ParseException e) {
            throw new IllegalArgumentException(formula, e);
        }
    }
}
