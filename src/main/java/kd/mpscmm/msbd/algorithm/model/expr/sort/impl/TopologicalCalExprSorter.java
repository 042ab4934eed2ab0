/*
 * Orders expressions for one edited field in two phases. First, starting from the edited field, it
 * repeatedly adds every expression that reads a field reached so far, and adds that expression's
 * target to the reached fields. Then, working through the affected expressions in provider order,
 * it repeatedly takes the first one that reads no target of another pending expression. When a
 * cycle stops that, the remaining expressions are appended in provider order.
 */
package kd.mpscmm.msbd.algorithm.model.expr.sort.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 按依赖关系排序表达式
 */
public class TopologicalCalExprSorter {

    /**
     * @param exprs 提供者给出的表达式
     * @param changedProp 修改的模型字段
     * @return 修改字段影响到的表达式，排在其因子的计算之后，其余保持提供者的顺序
     */
    public List<ICalculateExpr> sort(List<ICalculateExpr> exprs, String changedProp) {
        // 修改字段直接或经由其他表达式影响到的表达式，不含以修改字段为目标的表达式
        Set<String> reached = new HashSet<>(16);
        // Seeding with the edited field means only expressions downstream of it are kept; an
        // expression that nothing reaches is dropped.
        reached.add(changedProp);
        List<ICalculateExpr> affected = new ArrayList<>(exprs.size());
        boolean found = true;
        // Each pass scans every expression, so a chain listed in reverse provider order still
        // completes, one link per pass.
        while (found) {
            found = false;
            for (ICalculateExpr expr : exprs) {
                // An expression that targets the edited field is excluded, so the value the user
                // entered is never recalculated.
                if (!affected.contains(expr) && !changedProp.equals(expr.getTargetField())
                        && reached.stream().anyMatch(expr.getCalFactors()::contains)) {
                    affected.add(expr);
                    // Its target counts as reached, so expressions that read this result join on a
                    // later scan.
                    reached.add(expr.getTargetField());
                    found = true;
                }
            }
        }
        // 按提供者的顺序，每次取第一个因子都已算出的表达式
        List<ICalculateExpr> pending = new ArrayList<>(16);
        // Affected expressions are gathered in provider order, which decides ties in the ordering
        // phase.
        for (ICalculateExpr expr : exprs) {
            if (affected.contains(expr)) {
                pending.add(expr);
            }
        }
        List<ICalculateExpr> sorted = new ArrayList<>(pending.size());
        while (!pending.isEmpty()) {
            ICalculateExpr next = null;
            for (ICalculateExpr expr : pending) {
                // An expression whose factors include its own target still counts as ready,
                // because other != expr skips it.
                if (pending.stream().noneMatch(other -> other != expr
                        && expr.getCalFactors().contains(other.getTargetField()))) {
                    next = expr;
                    break;
                }
            }
            // With x = y + z and y = x, after editing z each one waits on the other, so both are
            // appended as [x, y].
            if (next == null) {
                // 循环依赖：其余表达式按提供者的顺序排在最后
                sorted.addAll(pending);
                break;
            }
            sorted.add(next);
            pending.remove(next);
        }
        return sorted;
    }
}
