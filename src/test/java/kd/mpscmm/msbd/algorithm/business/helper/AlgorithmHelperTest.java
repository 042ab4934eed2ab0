/*
 * Exercises AlgorithmHelper's one-row, list, map and split batch calculations for several bills,
 * checking each returned value as a plain string so its rounding scale is checked too. Every test
 * builds a bill head with head() and hangs entry rows under it with row(). Head fields such as the
 * exchange rate are then found through the row's parent. The expected numbers show the exchange
 * type at work: with "0" base-currency amounts are the settlement amount times 7, and with "1"
 * they are divided by 7. Bill types are registered once in the static initializer, before any head
 * is built.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import static kd.mpscmm.msbd.algorithm.example.AlgorithmExample.currency;
import static kd.mpscmm.msbd.algorithm.example.AlgorithmExample.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataRegistry;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.exception.KDBizException;
import kd.mpscmm.msbd.algorithm.example.AlgorithmExample;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.impl.MappingBillEntryModel;

/**
 * Runs the jobs through AlgorithmHelper on rows built as the host builds them.
 */
class AlgorithmHelperTest {

    static {
        // head() looks up its bill type in the registry, which returns null for an unregistered
        // number, so registration runs in the static initializer, ahead of every test.
        AlgorithmExample.registerBillTypes();
    }

    /**
     * Piece unit with precision 0, so base quantities in pieces come out whole: 10 pieces give
     * "10".
     */
    private static final DynamicObject PCS = unit(0, "1");

    /**
     * Box of 12 with precision 2: 10 pieces give 10/12 = 0.833…, rounded to "0.83".
     */
    private static final DynamicObject BOX = unit(2, "12");

    /**
     * A bill head in a settlement currency of the given amount precision, base currency at 2, rate 7.
     */
    private static DynamicObject head(String bill, String exchangeType, int amtprecision) {
        // One settlement currency object serves both settlecurrency and settlescurrency, so each
        // bill's amount precision comes from the same argument; prices come out at 4 decimals in
        // every expectation.
        DynamicObject settle = currency(amtprecision, 4);
        return new DynamicObject(EntityMetadataRegistry.getDataEntityType(bill)).set("currency", currency(2, 2))
                .set("settlecurrency", settle).set("settlescurrency", settle)
                .set("exchangerate", new BigDecimal("7")).set("quotation", exchangeType)
                .set("exchangetype", exchangeType);
    }

    /**
     * An entry row counted in pieces, with boxes of 12 as assist unit; numbers become BigDecimal.
     */
    private static DynamicObject row(Object parent, long id, Object... values) {
        // The units are set under both assist-unit names, unit2nd and auxunit, so the same row
        // serves bills that use either field.
        DynamicObject row = new DynamicObject(new EntryType("billentry"), parent).set("id", id).set("unit", PCS)
                .set("baseunit", PCS).set("unit2nd", BOX).set("auxunit", BOX);
        // Values come as name/value pairs; an odd count fails with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) {
            Object value = values[i + 1];
            // Converting through toString keeps 1.13 as exactly 1.13, where the double itself
            // would carry a long binary tail.
            row.set((String) values[i], value instanceof Number ? new BigDecimal(value.toString()) : value);
        }
        return row;
    }

    /**
     * Expected values as plain strings, so that the scale of each rounding is checked too.
     */
    private static void assertValues(Map<String, Object> result, String... expected) {
        for (int i = 0; i < expected.length; i += 2) {
            // The field name is the failure message. A key missing from the result casts to null
            // and fails with a NullPointerException, not an assertion error.
            assertEquals(expected[i + 1], ((BigDecimal) result.get(expected[i])).toPlainString(), expected[i]);
        }
    }

    /**
     * changeProp names the field the user edited, which decides which values are worked out.
     */
    private static Map<String, Object> calc(String bill, DynamicObject row, String changeProp) {
        return AlgorithmHelper.entryCalculate(bill, row, changeProp);
    }

    @Test
    void isSupportAndGetFieldsFollowThePresetMapping() {
        // Support is per bill and entry pair: afterentity is supported on the assembly bill but
        // not on the sales out bill.
        assertTrue(AlgorithmHelper.isSupport("im_purinbill", "billentry"));
        assertTrue(AlgorithmHelper.isSupport("im_assembbill", "afterentity"));
        assertFalse(AlgorithmHelper.isSupport("im_unknownbill", "billentry"));
        assertFalse(AlgorithmHelper.isSupport("im_saloutbill", "afterentity"));

        assertEquals("quotation", AlgorithmHelper.getFields("pm_purorderbill", "billentry").get("exchangetype"));
        // The sub-entry's qty1 maps to qty, so the same quantity formulas serve fields with a
        // suffix.
        assertEquals("qty", AlgorithmHelper.getFields("im_assembbill", "afterentity").get("qty1"));
        // An unknown bill gives an empty map, not null and not an exception.
        assertTrue(AlgorithmHelper.getFields("im_unknownbill", "billentry").isEmpty());
    }

    @Test
    void unconfiguredBillEntryOrFieldIsAnError() {
        DynamicObject row = row(head("im_saloutbill", "0", 2), 1, "qty", 1);
        KDBizException bill = assertThrows(KDBizException.class, () -> calc("im_unknownbill", row, "qty"));
        assertTrue(bill.getMessage().contains("im_unknownbill"));
        KDBizException field = assertThrows(KDBizException.class, () -> calc("im_saloutbill", row, "remark"));
        assertTrue(field.getMessage().contains("remark"));
        // An entry key that is not configured for the bill is rejected by the split batch as well.
        DynamicObject otherEntry = new DynamicObject(new EntryType("otherentry"), row.getParent());
        assertThrows(KDBizException.class, () -> AlgorithmHelper
                .batchEntryCalculateBySplit("im_saloutbill", Map.of(1L, otherEntry), "qty"));
    }

    @Test
    void simpleBillGivesAmountAndQuantitiesOrPriceBack() {
        DynamicObject head = head("im_otherinbill", "0", 2);
        Map<String, Object> byQty = calc("im_otherinbill", row(head, 1, "qty", 10, "price", 2.5), "qty");
        // List.copyOf of the key set checks the order of the results, not only their values.
        assertEquals(List.of("amount", "baseqty", "qtyunit2nd"), List.copyOf(byQty.keySet()));
        // 10 × 2.5 = 25 at amount precision 2; 10 pieces to pieces = 10; 10/12 = 0.83.
        assertValues(byQty, "amount", "25.00", "baseqty", "10", "qtyunit2nd", "0.83");

        Map<String, Object> byAmount = calc("im_otherinbill", row(head, 1, "qty", 10, "amount", 30), "amount");
        // Editing the amount gives back only the price: 30 / 10 = 3.0000.
        assertEquals(List.of("price"), List.copyOf(byAmount.keySet()));
        assertValues(byAmount, "price", "3.0000");
    }

    @Test
    void quantityConversionOnEntryAndSubEntryRows() {
        DynamicObject head = head("im_assembbill", "0", 2);
        DynamicObject entry = row(head, 1, "qty", 2, "unit", BOX);
        // The bill number passed, not the head's type, selects the mapping: 2 boxes give 24 pieces
        // at precision 0 and 2.00 boxes at precision 2.
        assertValues(calc("im_adjustbill", entry, "qty"), "baseqty", "24", "qtyunit2nd", "2.00");

        DynamicObject sub = new DynamicObject(new SubEntryType("afterentity"), entry).set("id", 2L)
                .set("qty1", new BigDecimal("30")).set("unit1", PCS).set("baseunit1", BOX).set("unit2nd1", BOX);
        // 30 pieces into base unit boxes: 30/12 = 2.5, written "2.50" at box precision.
        assertValues(calc("im_assembbill", sub, "qty1"), "baseqty1", "2.50", "qtyunit2nd1", "2.50");

        // a head field mapped for a sub-entry row is read from the bill head, not from its entry row
        CalBillModelConfig config = new CalBillModelConfig(Map.of("exchangerate", "exchangerate"),
                (MainEntityType) head.getDataEntityType());
        // The value 7 is found by walking from the sub-entry row up through its entry row to the
        // head.
        assertEquals(new BigDecimal("7"),
                new MappingBillEntryModel(config, "im_assembbill", sub).getValue("exchangerate"));
    }

    @Test
    void purchaseOrderByDiscountTypeAndExchangeType() {
        // Type A discounts by a percentage: 113 × 5 = 565, 10% of it is 56.50, leaving 508.50 with
        // tax, 508.50 / 1.13 = 450.00 and 58.50 tax.
        Object[] rateRow = {"priceandtax", 113, "qty", 5, "taxrate", 13, "discounttype", "A", "discountrate", 10};
        Map<String, Object> direct = calc("pm_purorderbill", row(head("pm_purorderbill", "0", 2), 1, rateRow),
                "priceandtax");
        // The base-currency figures are the settlement figures times 7: 508.50 × 7 = 3559.50.
        assertValues(direct, "price", "100.0000", "discountamount", "56.50", "amountandtax", "508.50",
                "taxamount", "58.50", "amount", "450.00", "curamountandtax", "3559.50", "curtaxamount", "409.50",
                "curamount", "3150.00");
        // The purchase order does not return actualprice, unlike the sales out bill.
        assertFalse(direct.containsKey("actualprice"));
        Map<String, Object> indirect = calc("pm_purorderbill", row(head("pm_purorderbill", "1", 2), 1, rateRow),
                "qty");
        // Exchange type "1" divides: 508.50 / 7 = 72.642… gives 72.64, and 58.50 / 7 gives 8.36;
        // auxqty is 5/12 = 0.4166…, rounded to 0.42.
        assertValues(indirect, "amountandtax", "508.50", "curamountandtax", "72.64", "curtaxamount", "8.36",
                "auxqty", "0.42");

        DynamicObject head = head("pm_purorderbill", "0", 2);
        Object[] amountRow = {"priceandtax", 113, "qty", 5, "taxrate", 13, "discounttype", "B", "discountrate", 2};
        // Type B discounts per unit: 2 × 5 = 10.00 off 565 gives 555.00.
        assertValues(calc("pm_purorderbill", row(head, 1, amountRow), "discountrate"), "discountamount", "10.00",
                "amountandtax", "555.00");
        // Type C leaves the discount at 0.00 even with a rate set.
        assertValues(calc("pm_purorderbill", row(head, 1, "priceandtax", 113, "qty", 5, "discounttype", "C",
                "discountrate", 2), "qty"), "discountamount", "0.00", "amountandtax", "565.00");

        // editing the discount amount gives the rate back as a percentage
        Map<String, Object> byDiscount = calc("pm_purorderbill",
                row(head, 1, "priceandtax", 113, "qty", 5, "discounttype", "A", "discountamount", 56.5),
                "discountamount");
        // compareTo is used because the scale of the rate given back is not fixed; 56.5 of 565 is
        // 10%.
        assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) byDiscount.get("discountrate")));
        // Back from the total under type B: (555 + 2 × 5) / 5 = 113.0000.
        assertValues(calc("pm_purorderbill", row(head, 1, "qty", 5, "discounttype", "B", "discountrate", 2,
                "amountandtax", 555), "amountandtax"), "priceandtax", "113.0000", "discountamount", "10.00");
    }

    @Test
    void batchKeepsOrderAndRoundsEachRowAtItsOwnPrecision() {
        DynamicObject cents = head("im_saloutbill", "0", 2);
        // Amount precision 0, so 3.39 rounds to "3".
        DynamicObject yen = head("im_saloutbill", "0", 0);
        DynamicObject first = row(cents, 1, "istax", true, "priceandtax", 1.13, "qty", 3, "taxrate", 13);
        // Assist unit precision 4 for this row only: 3/12 gives "0.2500" against "0.25" on the
        // other row.
        DynamicObject second = row(yen, 2, "istax", true, "priceandtax", 1.13, "qty", 3, "taxrate", 13,
                "unit2nd", unit(4, "12"));
        List<Map<String, Object>> list =
                AlgorithmHelper.batchEntryCalculate("im_saloutbill", Arrays.asList(second, first), "qty");
        assertValues(list.get(0), "amountandtax", "3", "qtyunit2nd", "0.2500");
        assertValues(list.get(1), "amountandtax", "3.39", "qtyunit2nd", "0.25");

        Map<Long, DynamicObject> entries = new HashMap<>(16);
        entries.put(7L, first);
        entries.put(9L, second);
        // Map results are keyed by the map's keys (7 and 9), not by the rows' id values.
        Map<Long, Map<String, Object>> map = AlgorithmHelper.batchEntryCalculate("im_saloutbill", entries, "qty");
        assertValues(map.get(7L), "amountandtax", "3.39");
        assertValues(map.get(9L), "amountandtax", "3");
    }

    @Test
    void taxBillFromTaxInclusivePrice() {
        DynamicObject head = head("im_saloutbill", "0", 2);
        Object[] values = {"istax", true, "priceandtax", 113, "qty", 10, "taxrate", 13};
        Map<String, Object> result = calc("im_saloutbill", row(head, 1, values), "priceandtax");
        // 113 / 1.13 = 100.0000; 1130 × 7 = 7910.00; the actual prices equal the list prices while
        // there is no discount.
        assertValues(result, "price", "100.0000", "discountamount", "0.00", "amountandtax", "1130.00",
                "taxamount", "130.00", "amount", "1000.00", "curamountandtax", "7910.00", "curtaxamount", "910.00",
                "curamount", "7000.00", "actualprice", "100.0000", "actualtaxprice", "113.0000");

        DynamicObject rate = row(head, 1, values).set("discounttype", "A").set("discountrate", BigDecimal.TEN);
        // 10% of 1130 is 113.00, leaving 1017.00; 1017 / 1.13 = 900.00; actual price 900 / 10 =
        // 90.0000.
        assertValues(calc("im_saloutbill", rate, "discountrate"), "discountamount", "113.00", "amountandtax",
                "1017.00", "taxamount", "117.00", "amount", "900.00", "actualprice", "90.0000");
        DynamicObject amount = row(head, 1, values).set("discounttype", "B").set("discountrate", BigDecimal.ONE);
        // Changing the discount type also recalculates: 1 per unit × 10 = 10.00, so the actual
        // price with tax is 1120 / 10 = 112.0000.
        assertValues(calc("im_saloutbill", amount, "discounttype"), "discountamount", "10.00", "amountandtax",
                "1120.00", "actualtaxprice", "112.0000");
        DynamicObject back = row(head, 1, "istax", true, "qty", 10, "taxrate", 13, "discounttype", "A",
                "discountrate", 10, "amountandtax", 1017);
        // 1017 / 0.9 / 10 = 113.0000, and 113 / 1.13 = 100.0000.
        assertValues(calc("im_saloutbill", back, "amountandtax"), "priceandtax", "113.0000", "price", "100.0000");
    }

    @Test
    void noTaxBillFromPrice() {
        DynamicObject head = head("im_saloutbill", "0", 2);
        Map<String, Object> result = calc("im_saloutbill",
                row(head, 1, "istax", false, "price", 100, "qty", 10, "taxrate", 13), "price");
        // Without tax the price is the input: 100 × 1.13 = 113.0000 and 1000 + 130 = 1130.00.
        assertValues(result, "priceandtax", "113.0000", "amount", "1000.00", "taxamount", "130.00",
                "amountandtax", "1130.00", "curamount", "7000.00");
        Map<String, Object> back = calc("im_saloutbill", row(head, 1, "istax", false, "qty", 10, "taxrate", 13,
                "discounttype", "A", "discountrate", 10, "amount", 900), "amount");
        // 900 at 10% off means a gross amount of 1000, so the price is 100.0000 and the discount
        // 100.00.
        assertValues(back, "price", "100.0000", "discountamount", "100.00");
        Map<String, Object> rate = calc("im_saloutbill", row(head, 1, "istax", false, "price", 100, "qty", 10,
                "discounttype", "B", "discountamount", 20), "discountamount");
        // 20 off across 10 units is a rate of 2 per unit under type B.
        assertEquals(0, new BigDecimal("2").compareTo((BigDecimal) rate.get("discountrate")));
    }

    @Test
    void purchaseInDeductibleTax() {
        DynamicObject head = head("im_purinbill", "0", 2);
        Map<String, Object> same = calc("im_purinbill",
                row(head, 1, "istax", true, "amountandtax", 1130, "taxrate", 13), "taxrate");
        // Changing the tax rate carries 13 into the deductible rate; 1130 / 1.13 × 0.13 × 7 =
        // 910.00, all of it deductible.
        assertValues(same, "deductiblerate", "13", "curtaxamount", "910.00", "curdeductibleamt", "910.00",
                "intercostamt", "0.00");
        Map<String, Object> lower = calc("im_purinbill", row(head, 1, "istax", true, "amountandtax", 1130,
                "taxrate", 13, "deductiblerate", 9, "curtaxamount", 910), "deductiblerate");
        // Only the deductible and cost amounts change when the deductible rate is edited.
        assertEquals(List.of("curdeductibleamt", "intercostamt"), List.copyOf(lower.keySet()));
        // 9% of the 7000 base amount is 630.00, and the rest of 910 (280.00) goes to cost.
        assertValues(lower, "curdeductibleamt", "630.00", "intercostamt", "280.00");

        DynamicObject indirect = head("im_ospurinbill", "1", 2);
        Map<String, Object> noTax = calc("im_ospurinbill", row(indirect, 1, "istax", false, "amount", 1000,
                "taxrate", 13, "deductiblerate", 9, "curtaxamount", 18.57), "deductiblerate");
        // 12.86 is deductible and the remainder of 18.57, that is 5.71, goes to cost.
        assertValues(noTax, "curdeductibleamt", "12.86", "intercostamt", "5.71");
        Map<String, Object> noTaxSame = calc("im_ospurinbill", row(indirect, 1, "istax", false, "price", 100,
                "qty", 10, "taxrate", 13, "deductiblerate", 13), "qty");
        // 1000 × 0.13 / 7 = 18.571…, rounded to 18.57.
        assertValues(noTaxSame, "curtaxamount", "18.57", "curdeductibleamt", "18.57", "intercostamt", "0.00");
    }

    @Test
    void splitBatchCalculatesEachRowByItsOwnFormulas() {
        DynamicObject head = head("im_saloutbill", "0", 2);
        Map<Long, DynamicObject> entries = new HashMap<>(16);
        entries.put(1L, row(head, 1, "istax", true, "priceandtax", 113, "qty", 1, "taxrate", 13));
        entries.put(2L, row(head, 2, "istax", false, "price", 100, "qty", 1, "taxrate", 13));
        Map<Long, Map<String, Object>> split =
                AlgorithmHelper.batchEntryCalculateBySplit("im_saloutbill", entries, "taxrate");
        // The tax-inclusive row gets its price from priceandtax, and the row without tax gets
        // priceandtax from its price.
        assertValues(split.get(1L), "price", "100.0000");
        assertValues(split.get(2L), "priceandtax", "113.0000");

        Map<Long, Map<String, Object>> whole = AlgorithmHelper.batchEntryCalculate("im_saloutbill",
                Map.of(1L, entries.get(1L)), "taxrate");
        // A one-entry batch gives the same result for that row as the split batch.
        assertEquals(split.get(1L), whole.get(1L));
        // The TreeMap puts key 1 first, so the tax-inclusive row's formulas are used for both
        // rows.
        Map<Long, Map<String, Object>> firstServesAll = AlgorithmHelper.batchEntryCalculate("im_saloutbill",
                new TreeMap<>(entries), "taxrate");
        // Row 2 has no priceandtax, which counts as 0, so its price comes out as 0.0000.
        assertValues(firstServesAll.get(2L), "price", "0.0000");
        assertFalse(firstServesAll.get(2L).containsKey("priceandtax"));
    }
}
