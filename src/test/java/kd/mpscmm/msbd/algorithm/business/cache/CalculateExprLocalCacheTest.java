/*
 * Checks that CalculateExprLocalCache returns the expressions sorted by dependency for a provider
 * key, bill and edited field, and returns the same list on a repeated call. It also checks the
 * order produced for an edited total in the "taxbill" provider, and that an unknown key gives an
 * empty list. A direct sorter test checks how a cycle is handled.
 */
package kd.mpscmm.msbd.algorithm.business.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.sort.impl.TopologicalCalExprSorter;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

class CalculateExprLocalCacheTest {

    /**
     * Comparing target names rather than expression objects lets the order be checked as plain
     * strings.
     */
    private static List<String> targets(List<ICalculateExpr> exprs) {
        return exprs.stream().map(ICalculateExpr::getTargetField).collect(Collectors.toList());
    }

    @Test
    void providerExpressionsInDependencyOrder() {
        CalculateExprLocalCache cache = CalculateExprLocalCache.getInstance();
        // the provider lists amountandtax before taxamount, which it reads
        List<ICalculateExpr> exprs = cache.getBillCalExprs("simplenotaxbill", "im_saloutbill", "price");
        // taxamount comes before amountandtax even though the provider lists them the other way
        // round.
        assertEquals(List.of("priceandtax", "amount", "taxamount", "amountandtax"), targets(exprs));
        // assertSame requires the same list instance, so a repeated lookup has to come from the
        // cache rather than a new sort.
        assertSame(exprs, cache.getBillCalExprs("simplenotaxbill", "im_saloutbill", "price"));

        // the edited field's own expression is dropped; the price derived back, listed last, goes
        // before the price and the discount that read it
        assertEquals(List.of("taxamount", "amount", "baseamountandtax", "basetaxamount", "baseamount",
                "priceandtax", "price", "discountamount", "actualprice", "actualtaxprice"),
                targets(cache.getBillCalExprsByRealTime("taxbill", "im_saloutbill", "amountandtax")));

        // An unknown provider key gives an empty list rather than an exception.
        assertEquals(List.of(), cache.getBillCalExprs("nosuchbill", "im_saloutbill", "qty"));
    }

    @Test
    void sorterEndsOnACycle() {
        ICalculateExpr first = FormulaCalculateExpr.create("x", "y + z");
        ICalculateExpr second = FormulaCalculateExpr.create("y", "x");
        ICalculateExpr unreached = FormulaCalculateExpr.create("w", "v");
        // w reads only v, which is never reached, so it is dropped; x and y read each other, so
        // both are appended in provider order.
        assertEquals(List.of(first, second),
                new TopologicalCalExprSorter().sort(List.of(unreached, first, second), "z"));
    }
}
