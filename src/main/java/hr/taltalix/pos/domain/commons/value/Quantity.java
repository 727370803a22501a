/*
 * Holds a quantity as a BigDecimal rounded with HALF_UP to a scale of 3 at construction. The quant
 * factories and the increase, decrease and negate steps all go through the one-argument
 * constructor, so each instance made this way has scale 3. The steps compute at DECIMAL128
 * precision and return a new object.
 */
package hr.taltalix.pos.domain.commons.value;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class Quantity {

    private static final Integer DEFAULT_SCALE = 3;

    private static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_UP;

    private static final MathContext DEFAULT_MATH_CONTEXT = MathContext.DECIMAL128;

    private BigDecimal amount = BigDecimal.ZERO;

    private Integer scale = DEFAULT_SCALE;

    Quantity(BigDecimal amount, Integer scale, RoundingMode rounding) {
        super();
        this.amount = amount;
        this.scale = scale;
        // This replaces the field initialisers: quant(1.2345) ends as 1.235, and quant(2) as
        // 2.000.
        this.amount = amount.setScale(scale, rounding);
    }

    public static Quantity quant(BigDecimal quantity) {
        return new Quantity(quantity);
    }

    public static Quantity quant(Integer quantity) {
        return new Quantity(BigDecimal.valueOf(quantity));
    }

    public static Quantity quant(Long quantity) {
        return new Quantity(BigDecimal.valueOf(quantity));
    }

    public static Quantity quant(Double quantity) {
        return new Quantity(BigDecimal.valueOf(quantity));
    }

    Quantity(BigDecimal amount) {
        this(amount, DEFAULT_SCALE, DEFAULT_ROUNDING);
    }

    public Quantity increase() {
        // Adds one whole unit, so 2.500 becomes 3.500, not the next thousandth.
        return quant(amount.add(BigDecimal.ONE, DEFAULT_MATH_CONTEXT));
    }

    public Quantity decrease() {
        return quant(amount.subtract(BigDecimal.ONE, DEFAULT_MATH_CONTEXT));
    }

    public Quantity negate() {
        return quant(amount.negate(DEFAULT_MATH_CONTEXT));
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Integer getScale() {
        return scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Quantity quantity = (Quantity) o;

        // Because every amount is set to its instance's scale, quant(1) and quant(1.0) both hold
        // 1.000 and compare equal.
        if (!amount.equals(quantity.amount))
            return false;
        return scale.equals(quantity.scale);
    }

    @Override
    public int hashCode() {
        int result = amount.hashCode();
        result = 31 * result + scale.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getAmount().toString();
    }
}
