package hr.taltalix.pos.domain.commons;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A group of products, such as beverages, shown as one button on the order screen.
 */
@Entity
@Table(name = "PRODUCT_GROUP")
public class ProductGroup extends AbstractNamedObject {

    @OneToMany
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
