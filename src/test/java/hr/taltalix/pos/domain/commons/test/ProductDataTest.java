/*
 * Static fixture factories, each building one Product through the fluent ProductBuilder chain by
 * setting an id, a name, a code, three BigDecimal amounts, two numeric ids and, for some, a
 * ProductGroup. newProductsTest gathers three of them into a list, and the other factories stand
 * alone. Ids repeat across the set: three factories use id 5 and two use id 7.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGroup;
import hr.taltalix.pos.domain.commons.builder.ProductBuilder;

import java.math.BigDecimal;
import java.util.List;

public class ProductDataTest {

    public static List<Product> newProductsTest(ProductGroup productGroup) {
        // The list keeps insertion order Pivo, Kava, Sok, and only the first two receive
        // productGroup, because newSok's chain never sets a group.
        List<Product> Product = Lists.newArrayList();
        Product.add(newPivo(productGroup));
        Product.add(newKava(productGroup));
        Product.add(newSok());
        return Product;
    }

    public static Product newPivo(ProductGroup productGroup) {
        // BigDecimal.valueOf of a double gives scale 1 here, for example 13.0, which matters to
        // any comparison that uses BigDecimal.equals.
        Product pivo = ProductBuilder.create()
                .setId(1)
                .setNaziv("Pivo")
                .setSifra("001")
                .setPc(BigDecimal.valueOf(13.0))
                .setPdv(BigDecimal.valueOf(23.0))
                .setPpot(BigDecimal.valueOf(3.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .setProductGroup(productGroup)
                .create();
        return pivo;
    }

    public static Product newKava(ProductGroup productGroup) {
        // The price comes from valueOf(7L), so it has scale 0 (7), unlike the 13.0-style values of
        // the other fixtures; compareTo treats them alike, but equals would not.
        Product kava = ProductBuilder.create()
                .setId(2)
                .setNaziv("Kava")
                .setSifra("002")
                .setPc(BigDecimal.valueOf(7L))
                .setPdv(BigDecimal.valueOf(2.0))
                .setPpot(BigDecimal.valueOf(1.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .setProductGroup(productGroup)
                .create();
        return kava;
    }

    /**
     * Takes no group parameter and sets none, unlike newPivo and newKava.
     */
    public static Product newSok() {
        Product sok = ProductBuilder.create()
                .setId(3)
                .setNaziv("Sok")
                .setSifra("003")
                .setPc(BigDecimal.valueOf(10.0))
                .setPdv(BigDecimal.valueOf(22.0))
                .setPpot(BigDecimal.valueOf(0.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .create();
        return sok;
    }

    /**
     * Like every factory after it, this one sets no ProductGroup.
     */
    public static Product newVinoMalvazija() {
        Product vinoMalvazija = ProductBuilder.create()
                .setId(4)
                .setNaziv("VINO MALVAZIJA")
                .setSifra("700005")
                .setPc(BigDecimal.valueOf(12.0))
                .setPdv(BigDecimal.valueOf(25.0))
                .setPpot(BigDecimal.valueOf(0.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .create();
        return vinoMalvazija;
    }

    /**
     * Shares id 5 with newAmaroRamazzoti and newComibaLanceros.
     */
    public static Product newBlatinaBarrique() {
        Product blatinaBarrique = ProductBuilder.create()
                .setId(5)
                .setNaziv("BLATINA BARRIQUE 0,7")
                .setSifra("705071")
                .setPc(BigDecimal.valueOf(13.0))
                .setPdv(BigDecimal.valueOf(22.0))
                .setPpot(BigDecimal.valueOf(3.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .create();
        return blatinaBarrique;
    }

    public static Product newAmaroRamazzoti() {
        Product amaroRamazzoti = ProductBuilder.create()
                .setId(5)
                .setNaziv("AMARO RAMAZZOTTI 0,03")
                .setSifra("755047")
                .setPc(BigDecimal.valueOf(43.0))
                .setPdv(BigDecimal.valueOf(22.0))
                .setPpot(BigDecimal.valueOf(3.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .create();
        return amaroRamazzoti;
    }

    public static Product newComibaLanceros() {
        Product artikal = ProductBuilder.create()
                .setId(5)
                .setNaziv("COMIBA LANCEROS")
                .setSifra("400079")
                .setPc(BigDecimal.valueOf(14.0))
                .setPdv(BigDecimal.valueOf(25.0))
                .setPpot(BigDecimal.valueOf(3.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .create();
        return artikal;
    }

    /**
     * Shares id 7 with newPivoOsijecko.
     */
    public static Product newProbniProizvod() {
        Product artikal = ProductBuilder.create()
                .setId(7)
                .setNaziv("PROBNI PROIZVOD")
                .setSifra("4001254")
                .setPc(BigDecimal.valueOf(22.0))
                .setPdv(BigDecimal.valueOf(23.0))
                .setPpot(BigDecimal.valueOf(0.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .create();
        return artikal;
    }

    public static Product newPivoOsijecko() {
        Product artikal = ProductBuilder.create()
                .setId(7)
                .setNaziv("PIVO 0,5 TOČ")
                .setSifra("710006")
                .setPc(BigDecimal.valueOf(12.0))
                .setPdv(BigDecimal.valueOf(13.0))
                .setPpot(BigDecimal.valueOf(3.0))
                .setMjestoTroskaId(1L)
                .setNacinPotrosnjeId(1L)
                .create();
        return artikal;
    }
}
