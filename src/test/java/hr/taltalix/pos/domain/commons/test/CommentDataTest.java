/*
 * Builds comment fixtures that each set only a value string. newTestComments gathers all five into
 * one new mutable list.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Comment;

import java.util.List;

public class CommentDataTest {

    /**
     * The list order is Boiled, Baked, Raw, Hot, Cold, so tests that pick comments by index depend
     * on this order.
     */
    public static List<Comment> newTestComments() {
        return Lists.newArrayList(newBoiledComment(), newBakedComment(), newRawComment(), newHotComment(), newColdComment());
    }

    public static Comment newBoiledComment() {
        Comment comment = new Comment();
        comment.setValue("Boiled");
        return comment;
    }

    public static Comment newBakedComment() {
        Comment comment = new Comment();
        comment.setValue("Baked");
        return comment;
    }

    public static Comment newRawComment() {
        Comment comment = new Comment();
        comment.setValue("Raw");
        return comment;
    }

    public static Comment newHotComment() {
        Comment comment = new Comment();
        comment.setValue("Hot");
        return comment;
    }

    public static Comment newColdComment() {
        Comment comment = new Comment();
        comment.setValue("Cold");
        return comment;
    }
}
