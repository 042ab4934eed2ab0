/*
 * Builds a currency and units in memory, registers a bill type for every bill in the preset
 * mapping, then builds a sales out bill head and one entry row under it. It then asks
 * AlgorithmHelper.entryCalculate to recalculate the row as if priceandtax had just been entered,
 * and prints each returned field and value. registerBillTypes has to run first, because the head
 * is created from the registered type.
 */
package kd.mpscmm.msbd.algorithm.example;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.EntityMetadataRegistry;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.mpscmm.msbd.algorithm.business.helper.AlgorithmHelper;
import kd.mpscmm.msbd.algorithm.business.helper.PreinBillMappingHelper;

/**
 * The host's part, and no more: defines the preset bills' types, builds a sales out bill with one
 * entry row and recalculates the row after its tax-inclusive price was entered.
 */
public class AlgorithmExample {

    /**
     * 币别
     */
    public static DynamicObject currency(int amtprecision, int priceprecision) {
        // amtprecision and priceprecision are the attributes EntryPrecInfo reads to round amount
        // fields and price fields.
        return new DynamicObject(new DynamicObjectType("bd_currency")).set("amtprecision", amtprecision)
                .set("priceprecision", priceprecision);
    }

    /**
     * 计量单位，convertrate 为一个该单位折合的公共计量数
     */
    public static DynamicObject unit(int precision, String convertrate) {
        // The rate is built from a string so it stays exact; unit conversion multiplies by the
        // source rate and divides by the target rate, so 10 at rate 1 into a unit of rate 12 gives
        // 0.8333333333.
        return new DynamicObject(new DynamicObjectType("bd_measureunits")).set("precision", precision)
                .set("convertrate", new BigDecimal(convertrate));
    }

    /**
     * Every preset bill carries its currencies, exchange rate and exchange type on the head.
     */
    public static void registerBillTypes() {
        // The mapping cache reads these types once when it is first built, so registration must
        // come before its first use for head fields to be marked as head fields.
        for (String bill : PreinBillMappingHelper.getPreinMappingInfo().keySet()) {
            EntityMetadataRegistry.register(new MainEntityType(bill, "billtype", "currency", "settlecurrency",
                    "settlescurrency", "exchangerate", "quotation", "exchangetype", "taxpayertype"));
        }
    }

    public static void main(String[] args) {
        registerBillTypes();
        // The settle currency rounds amounts to 2 places and prices to 4; quotation "0" is the
        // code the exchange rate conversion multiplies by.
        DynamicObject head = new DynamicObject(EntityMetadataRegistry.getDataEntityType("im_saloutbill"))
                .set("currency", currency(2, 2)).set("settlecurrency", currency(2, 4))
                .set("exchangerate", new BigDecimal("7")).set("quotation", "0");
        // One piece unit with precision 0 serves as both unit and base unit, so the qty and
        // baseqty fields round to whole numbers.
        DynamicObject pcs = unit(0, "1");
        // The row is created under the head, so head fields such as the currencies can be read
        // from it; the discount type "A" selects the discount rate formula.
        DynamicObject row = new DynamicObject(new EntryType("billentry"), head).set("id", 1L).set("istax", true)
                .set("unit", pcs).set("baseunit", pcs).set("unit2nd", unit(2, "12"))
                .set("qty", new BigDecimal("10")).set("taxrate", new BigDecimal("13"))
                .set("discounttype", "A").set("discountrate", new BigDecimal("10"))
                .set("priceandtax", new BigDecimal("113"));

        // Passing the edited field lets the sorter drop the expression that targets priceandtax,
        // so the entered 113 is kept.
        Map<String, Object> result = AlgorithmHelper.entryCalculate("im_saloutbill", row, "priceandtax");
        result.forEach((field, value) -> System.out.println(field + " = " + value));
    }
}
