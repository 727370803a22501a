/*
 * Maps a sellable item to the PRODUCT table and describes it for the Swagger API model. A product
 * is built once through the public constructor and is then only read through getters, because no
 * setters exist. The string constants hold the column names that the mapping annotations use.
 * Hibernate creates instances through the protected no-argument constructor and fills the fields
 * itself.
 */
package hr.taltalix.pos.domain.commons;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@ApiModel(value = "A POS product")
@Entity
@Table(name = "PRODUCT")
public class Product implements Serializable {
    public static final String COST_CENTER_ID = "COST_CENTER_ID";
    public static final String ID = "ID";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String NAME = "NAME";
    public static final String PDV = "PDV";
    public static final String PPOT = "PPOT";
    public static final String PRICE = "PRICE";
    public static final String PRICE_MENU_ID = "PRICE_MENU_ID";
    public static final String PRODUCT_GROUP_ID = "PRODUCT_GROUP_ID";
    @ApiModelProperty(required = true, value = "Product id")
    @Column(name = ID, nullable = false)
    @GeneratedValue
    @Id
    private Long id;
    @Basic
    @Column(name = PRICE, nullable = false)
    @DecimalMin("0")
    @Min(0)
    @NotNull
    private BigDecimal price = BigDecimal.ZERO;
    @Basic
    @Column(name = PDV, nullable = false)
    @NotNull
    private BigDecimal pdv = BigDecimal.ZERO;
    @Basic
    @Column(name = PPOT, nullable = false)
    @NotNull
    private BigDecimal ppot = BigDecimal.ZERO;
    /**
     * The identifier must be at least two characters long, and its column is declared unique, so
     * two products cannot share one identifier.
     */
    @Basic
    @Column(nullable = false, name = IDENTIFIER, unique = true)
    @NotNull
    @Size(min = 2)
    private String identifier;
    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;
    @Basic
    @Column(name = COST_CENTER_ID, nullable = false)
    @NotNull
    private Long costCenterId;
    @Basic
    @Column(name = PRICE_MENU_ID, nullable = false)
    @NotNull
    private Long priceMenuId;
    @JoinColumn(name = PRODUCT_GROUP_ID)
    @ManyToOne
    private ProductGroup productGroup;

    /**
     * For Hibernate
     */
    protected Product() {
    }

    public Product(String identifier, String name, BigDecimal price, BigDecimal pdv, BigDecimal ppot, Long costCenterId, Long priceMenuId, ProductGroup productGroup) {
        this.identifier = identifier;
        this.name = name;
        this.price = price;
        this.ppot = ppot;
        this.pdv = pdv;
        this.costCenterId = costCenterId;
        this.priceMenuId = priceMenuId;
        this.productGroup = productGroup;
    }

    public Long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPdv() {
        return pdv;
    }

    public BigDecimal getPpot() {
        return ppot;
    }

    public Long getCostCenterId() {
        return costCenterId;
    }

    public Long getPriceMenuId() {
        return priceMenuId;
    }

    @Override
    public String toString() {
        // Lists every mapped column except the product group, so printing a product never reads
        // the related group.
        final StringBuilder sb = new StringBuilder("Product{");
        sb.append("id=").append(id);
        sb.append(", identifier='").append(identifier).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", price=").append(price);
        sb.append(", pdv=").append(pdv);
        sb.append(", ppot=").append(ppot);
        sb.append(", costCenterId=").append(costCenterId);
        sb.append(", priceMenuId=").append(priceMenuId);
        sb.append('}');
        return sb.toString();
    }


}
