/*
 * Runs expressions that have already been sorted over one bill model, in list order. Each
 * expression gets its factors from results computed earlier in the same run first, and from the
 * model only after that. If precision info is set, a BigDecimal result is rounded half up to its
 * target field's precision before later expressions read it. Non-null results are collected under
 * their target fields, in execution order.
 */
package kd.mpscmm.msbd.algorithm.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.mpscmm.msbd.algorithm.common.entity.EntryPrecInfo;
import kd.mpscmm.msbd.algorithm.model.bill.impl.MappingBillEntryModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 按顺序执行表达式
 */
public class AlgorithmExecutor {

    private final List<ICalculateExpr> sortedExprs;

    /**
     * Optional; while it is null, no result is rounded. It must be set before doCalculate for
     * rounding to apply.
     */
    private EntryPrecInfo entryPrecInfo;

    public AlgorithmExecutor(List<ICalculateExpr> sortedExprs) {
        this.sortedExprs = sortedExprs;
    }

    public void setEntryPrecInfo(EntryPrecInfo entryPrecInfo) {
        this.entryPrecInfo = entryPrecInfo;
    }

    /**
     * @return key 模型字段，value 计算结果，按表达式的顺序；结果为空的不返回
     */
    public Map<String, Object> doCalculate(ICalBillModel billModel) {
        // Only a mapping entry model has a row id; any other model passes null, and the precision
        // lookup then finds nothing.
        Long pkId = billModel instanceof MappingBillEntryModel ? ((MappingBillEntryModel) billModel).getPkId() : null;
        Map<String, Object> result = new LinkedHashMap<>(16);
        for (ICalculateExpr expr : sortedExprs) {
            // 因子先取本次已算出的值，再取模型上的值；空值不放入，由表达式取默认值
            Map<String, Object> billInfo = new HashMap<>(16);
            for (String factor : expr.getCalFactors()) {
                // containsKey lets a value computed earlier in this run replace the model value
                // even when the model has one.
                Object value = result.containsKey(factor) ? result.get(factor) : billModel.getValue(factor);
                if (value != null) {
                    billInfo.put(factor, value);
                }
            }
            Object value = expr.calculate(billInfo);
            Integer precision = entryPrecInfo == null ? null : entryPrecInfo.getPrecision(pkId, expr.getTargetField());
            if (value instanceof BigDecimal && precision != null) {
                // Rounding happens before the result is stored, so later expressions read the
                // rounded value; 12.345 at precision 2 becomes 12.35.
                value = ((BigDecimal) value).setScale(precision, RoundingMode.HALF_UP);
            }
            // A null result is not stored, so later expressions fall back to the model's own value
            // for that field.
            if (value != null) {
                result.put(expr.getTargetField(), value);
            }
        }
        return result;
    }
}
