/*
 * Holds a monetary amount as a BigDecimal rounded once, at construction, to the currency's default
 * fraction digits with HALF_UP. Public creation goes through the hrk factories, which all fix the
 * currency to HRK, whose default is two digits. Each arithmetic method computes at DECIMAL128
 * precision and passes the raw result back through hrk, so every result is a new HRK instance
 * rescaled to two digits and the operands are left as they were.
 */
package hr.taltalix.pos.domain.commons.value;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

public class Money implements Serializable {

    public static final String HRK_CURRENCY = "HRK";

    private static final Currency HRK = Currency.getInstance(HRK_CURRENCY);

    private static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_UP;

    private static final MathContext DEFAULT_MATH_CONTEXT = MathContext.DECIMAL128;

    /**
     * These constants call hrk while the class is being initialised, so HRK and DEFAULT_ROUNDING
     * must stay declared above them; if they were moved below, they would still be null here and
     * construction would fail.
     */
    public static final Money ZERO = Money.hrk(0);

    public static final Money ONE = Money.hrk(1);

    public static final Money TEN = Money.hrk(10);

    public static final Money HUNDRED = Money.hrk(100);

    private BigDecimal amount;

    private Currency currency;

    Money(BigDecimal amount, Currency currency, RoundingMode rounding) {
        this.amount = amount;
        this.currency = currency;
        // Rounds to currency.getDefaultFractionDigits(), which is 2 for HRK, so 13.005 becomes
        // 13.01 and 7 becomes 7.00.
        this.amount = amount.setScale(currency.getDefaultFractionDigits(), rounding);
    }

    Money(BigDecimal amount, Currency currency) {
        this(amount, currency, DEFAULT_ROUNDING);
    }

    // static factories
    public static Money hrk(String amount) {
        // Goes through Double.parseDouble, so a non-numeric string throws NumberFormatException
        // and a null one throws NullPointerException.
        return new Money(BigDecimal.valueOf(Double.parseDouble(amount)), HRK);
    }

    public static Money hrk(BigDecimal amount) {
        return new Money(amount, HRK);
    }

    public static Money hrk(Double amount) {
        return new Money(BigDecimal.valueOf(amount), HRK);
    }

    public static Money hrk(Long amount) {
        return new Money(BigDecimal.valueOf(amount), HRK);
    }

    public static Money hrk(Integer amount) {
        return new Money(BigDecimal.valueOf(amount), HRK);
    }

    // arithmetics operations
    public Money abs() {
        return Money.hrk(getAmount().abs(DEFAULT_MATH_CONTEXT));
    }

    public Money negate() {
        return Money.hrk(getAmount().negate(DEFAULT_MATH_CONTEXT));
    }

    public Money add(Money money) {
        return Money.hrk(getAmount().add(money.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    public Money subtract(Money money) {
        return Money.hrk(getAmount().subtract(money.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    public Money divide(Money money) {
        // DECIMAL128 keeps a non-terminating quotient from throwing: 10 / 3 gives 3.333… to 34
        // digits, and hrk then rounds it to 3.33; a zero divisor still throws ArithmeticException.
        return Money.hrk(getAmount().divide(money.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    public Money multiply(Money money) {
        return Money.hrk(getAmount().multiply(money.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    // getters
    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    // string representation
    @Override
    public String toString() {
        // Prints the fixed code HRK, whereas toString(Locale) prints the currency symbol for the
        // given locale.
        return getAmount() + " " + Money.HRK_CURRENCY;
    }

    public String toString(Locale locale) {
        return getAmount() + " " + getCurrency().getSymbol(locale);
    }

    public String toPlainNumberString() {
        return "" + getAmount();
    }

    // object impl
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Money money = (Money) o;

        // BigDecimal.equals also compares scale, which works here because every instance is scaled
        // at construction, so hrk(1) and hrk(1.0) both hold 1.00 and are equal.
        if (!amount.equals(money.amount))
            return false;
        return currency.equals(money.currency);
    }

    @Override
    public int hashCode() {
        int result = amount.hashCode();
        result = 31 * result + currency.hashCode();
        return result;
    }
}
