/*
 * Builds Product instances through chained setters whose names differ from Product's own fields.
 * sifra becomes the identifier, naziv the name, pc the price, mjestoTroskaId the cost center id,
 * and nacinPotrosnjeId the price menu id.
 */
package hr.taltalix.pos.domain.commons.builder;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGroup;

import java.math.BigDecimal;

public class ProductBuilder {
    /**
     * Each call starts a new, independent builder.
     */
    public static ProductFieldsBuilder create() {
        return new ProductFieldsBuilder();
    }

    public static class ProductFieldsBuilder {
        private Integer id;
        private Long mjestoTroskaId;
        private Long nacinPotrosnjeId;
        private String naziv;
        private ProductGroup productGroup;
        private String sifra;
        /**
         * The amounts start at zero, so unset ones reach Product as zero rather than null.
         */
        private BigDecimal pc = BigDecimal.ZERO;
        private BigDecimal pdv = BigDecimal.ZERO;
        private BigDecimal ppot = BigDecimal.ZERO;

        public ProductFieldsBuilder setId(Integer id) {
            this.id = id;
            return this;
        }

        public ProductFieldsBuilder setSifra(String sifra) {
            this.sifra = sifra;
            return this;
        }

        public ProductFieldsBuilder setNaziv(String naziv) {
            this.naziv = naziv;
            return this;
        }

        public ProductFieldsBuilder setMjestoTroskaId(Long mjestoTroskaId) {
            this.mjestoTroskaId = mjestoTroskaId;
            return this;
        }

        public ProductFieldsBuilder setNacinPotrosnjeId(Long nacinPotrosnjeId) {
            this.nacinPotrosnjeId = nacinPotrosnjeId;
            return this;
        }

        public ProductFieldsBuilder setPc(BigDecimal pc) {
            this.pc = pc;
            return this;
        }

        public ProductFieldsBuilder setPdv(BigDecimal pdv) {
            this.pdv = pdv;
            return this;
        }

        public ProductFieldsBuilder setPpot(BigDecimal ppot) {
            this.ppot = ppot;
            return this;
        }

        public ProductFieldsBuilder setProductGroup(ProductGroup productGroup) {
            this.productGroup = productGroup;
            return this;
        }

        /**
         * The arguments follow Product's constructor order: identifier, name, price, pdv, ppot,
         * cost center, price menu, group. The builder is not reset, so repeated calls make
         * separate products with the same identifier, and the unique column would refuse saving
         * both.
         */
        public Product create() {
            return new Product(sifra, naziv, pc, pdv, ppot, mjestoTroskaId, nacinPotrosnjeId, productGroup);
        }
    }
}
