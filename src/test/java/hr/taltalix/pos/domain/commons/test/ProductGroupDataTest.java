/*
 * Builds ProductGroup fixtures, each a new instance with only a name and an identifier set, so a
 * test can change one without affecting later calls.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.ProductGroup;

public class ProductGroupDataTest {

  public static ProductGroup beveragesProductGroup() {
    ProductGroup productGroup = new ProductGroup();
    productGroup.setName("Alcoholic beverage");
    productGroup.setIdentifier("100");
    return productGroup;
  }
  
  public static ProductGroup foodProductGroup() {
    ProductGroup productGroup = new ProductGroup();
    productGroup.setName("Food");
    productGroup.setIdentifier("110");
    return productGroup;
  }
  
}
