/*
 * Supplies accommodation unit fixtures: one unit filled with the two guests from GuestDataTest,
 * and two bare units with no guest list set. Each call builds a new object stamped with the
 * current time, so a test may change it without touching other tests. clearId changes its argument
 * in place.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.AccommodationFacilityUnit;
import hr.taltalix.pos.domain.commons.Guest;

import java.util.Date;

public class AccommodationFacilityUnitDataTest {

    public static AccommodationFacilityUnit newAccommodationFacilityUnitWithGuests1() {
        AccommodationFacilityUnit accommodationFacilityUnit = new AccommodationFacilityUnit();

        accommodationFacilityUnit.setId(1L);
        accommodationFacilityUnit.setIdentifier("101");
        accommodationFacilityUnit.setName("Room 101");
        accommodationFacilityUnit.setLastUpdate(new Date());
        accommodationFacilityUnit.setGuests(Lists.newArrayList(GuestDataTest.newGuestKristijan(),GuestDataTest.newGuestDaniel()));

        return accommodationFacilityUnit;
    }

    /**
     * Has the same identifier and name as the unit with guests but uses id 2, so the two units
     * differ only in id and guest list.
     */
    public static AccommodationFacilityUnit newAccommodationFacilityUnit1() {
        AccommodationFacilityUnit accommodationFacilityUnit = new AccommodationFacilityUnit();

        accommodationFacilityUnit.setId(2L);
        accommodationFacilityUnit.setIdentifier("101");
        accommodationFacilityUnit.setName("Room 101");
        accommodationFacilityUnit.setLastUpdate(new Date());

        return accommodationFacilityUnit;
    }

    /**
     * Uses id 4 and identifier 102. No fixture in this class uses id 3.
     */
    public static AccommodationFacilityUnit newAccommodationFacilityUnit2() {
        AccommodationFacilityUnit accommodationFacilityUnit = new AccommodationFacilityUnit();

        accommodationFacilityUnit.setId(4L);
        accommodationFacilityUnit.setIdentifier("102");
        accommodationFacilityUnit.setName("Room 102");
        accommodationFacilityUnit.setLastUpdate(new Date());

        return accommodationFacilityUnit;
    }

    /**
     * Only the id is nulled; the last update time and any guests stay as they were.
     */
    public static AccommodationFacilityUnit clearId(AccommodationFacilityUnit accommodationFacilityUnit) {
        accommodationFacilityUnit.setId(null);
        return accommodationFacilityUnit;
    }
}
