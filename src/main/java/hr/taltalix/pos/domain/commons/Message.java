package hr.taltalix.pos.domain.commons;

/**
 * The server's answer to a command. The identifier is an HTTP-like status (200 means the content
 * is to be printed), details say what happened and content holds the text to print.
 */
public class Message {

    private Integer identifier;
    private String details;
    private String content;

    public Message(final Integer identifier, final String details, final String content) {
        this.identifier = identifier;
        this.details = details;
        this.content = content;
    }

    public Integer getIdentifier() {
        return identifier;
    }

    public String getDetails() {
        return details;
    }

    public String getContent() {
        return content;
    }
}
