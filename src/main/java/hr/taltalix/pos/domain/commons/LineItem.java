/*
 * Sale line built from a Product. Its totals come from price times quantity, with the taxes
 * extracted from that tax-inclusive total. The quantity methods leave the totals alone, so
 * calculatePriceAndTaxes must run after them. cancel turns a computed line negative.
 */
package hr.taltalix.pos.domain.commons;

import hr.taltalix.pos.domain.commons.value.Money;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "LINE_ITEM")
public class LineItem extends AbstractItem {

    public LineItem() {
    }

    /**
     * Copies the product's name, identifier, cost center, price menu, price and both tax rates,
     * then computes the totals; the fields must be set first, because the calculation reads them.
     */
    public LineItem(final Product product) {
        quantity = 1D;
        name = product.getName();
        identifier = product.getIdentifier();
        costCenterId = product.getCostCenterId();
        priceMenuId = product.getPriceMenuId();
        price = product.getPrice();
        ratePdv = product.getPdv();
        ratePpot = product.getPpot();
        ordinalNumber = 1;
        calculatePriceAndTaxes();
    }

    public void increaseQuantity() {
        quantity++;
    }

    public void increaseQuantity(final Integer quantity) {
        this.quantity += quantity;
    }

    public void increaseQuantity(final Double quantity) {
        this.quantity += quantity;
    }

    public void decreaseQuantity() {
        quantity--;
    }

    /**
     * abs().negate() leaves each total negative whatever its current sign, while quantity is
     * simply sign-flipped.
     */
    public void cancel() {
        totalPdv = totalPdv.abs().negate();
        totalPpot = totalPpot.abs().negate();
        total = total.abs().negate();
        quantity = -quantity;
    }

    /**
     * Taxes are taken out of a gross total. For price 100, quantity 2, PDV 25 and PPOT 3: total is
     * 200, the divisor is 128, PPOT is 200*3/128 = 4.6875 and PDV is 39.0625, before any rounding
     * Money applies.
     */
    public void calculatePriceAndTaxes() {
        final Money quantity = Money.hrk(this.quantity);
        final Money price = Money.hrk(this.price);
        final Money stopaPdv = Money.hrk(this.ratePdv);
        final Money stopaPpot = Money.hrk(this.ratePpot);

        total = price.multiply(quantity).getAmount();

        final Money divisor = Money.HUNDRED.add(stopaPdv).add(stopaPpot);

        totalPpot = Money.hrk(total).multiply(stopaPpot).divide(divisor).getAmount();
        totalPdv = Money.hrk(total).multiply(stopaPdv).divide(divisor).getAmount();
    }

}
