/*
 * Builds two agency fixtures with ids 3 and 4, each with its own identifier and name. clearId
 * nulls the id in place and returns the same agency.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Agency;

import java.util.Date;

public class AgencyDataTest {

    public static Agency newAgency1() {
        Agency agency = new Agency();

        agency.setId(3L);
        agency.setIdentifier("2800029");
        agency.setName("WENDLER REISEN");
        agency.setLastUpdate(new Date());

        return agency;
    }

    public static Agency newAgency2() {
        Agency agency = new Agency();

        agency.setId(4L);
        agency.setIdentifier("0280024");
        agency.setName("SCHWEIGHART");
        agency.setLastUpdate(new Date());

        return agency;
    }

    /**
     * The identifier, name and last update time are kept.
     */
    public static Agency clearId(Agency agency) {
        agency.setId(null);
        return agency;
    }
}
