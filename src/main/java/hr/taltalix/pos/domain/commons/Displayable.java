package hr.taltalix.pos.domain.commons;

/**
 * Something that can be listed to the user; screenDisplay is the text shown for it.
 */
public interface Displayable {

    String screenDisplay();
}
