package hr.taltalix.pos.domain.commons;

/**
 * The text a product search is narrowed by, matched against product names.
 */
public class ProductFilter {

    private String nameFilter;

    public String getNameFilter() {
        return nameFilter;
    }

    public void setNameFilter(final String nameFilter) {
        this.nameFilter = nameFilter;
    }
}
