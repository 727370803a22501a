package hr.taltalix.pos.domain.commons;

/**
 * The text a search is narrowed by.
 */
public class GenericStringFilter {

    private String filter;

    public String getFilter() {
        return filter;
    }

    public void setFilter(final String filter) {
        this.filter = filter;
    }
}
