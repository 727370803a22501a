/*
 * Builds two price list fixtures that set only an identifier and a name, with no id.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.PriceList;

public class PriceListDataTest {
    public static PriceList createAlaCartePriceList() {
        PriceList priceList = new PriceList();

        priceList.setIdentifier("110");
        priceList.setName("A la cart");

        return priceList;
    }

    public static PriceList createReprezentationPriceList() {
        PriceList priceList = new PriceList();

        priceList.setIdentifier("112");
        priceList.setName("Representation");

        return priceList;
    }
}
