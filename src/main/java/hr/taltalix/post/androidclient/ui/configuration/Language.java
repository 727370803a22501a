package hr.taltalix.post.androidclient.ui.configuration;

import hr.taltalix.pos.domain.commons.Displayable;

/**
 * Languages offered by the app; the base activity lowercases a constant's name (HR gives "hr") to
 * build a Locale, and screenDisplay gives each language's own name.
 */
public enum Language implements Displayable {
    EN {
        @Override
        public String screenDisplay() {
            return "English";
        }
    },
    HR {
        @Override
        public String screenDisplay() {
            return "Hrvatski";
        }
    };
}
