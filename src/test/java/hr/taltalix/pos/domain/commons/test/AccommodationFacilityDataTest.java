/*
 * Builds one accommodation facility fixture with id 1 and a single unit, and that unit holds two
 * guests. clearId nulls the id on the object it is given and returns the same object, so calls can
 * be chained.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.AccommodationFacility;
import hr.taltalix.pos.domain.commons.AccommodationFacilityUnit;

import java.util.Date;

public class AccommodationFacilityDataTest {

    public static AccommodationFacility newAccommodationFacility() {
        AccommodationFacility accommodationFacility = new AccommodationFacility();

        accommodationFacility.setId(1L);
        accommodationFacility.setIdentifier("11");
        accommodationFacility.setName("Hotel admiral");
        accommodationFacility.setLastUpdate(new Date());
        // The unit comes from AccommodationFacilityUnitDataTest with id 1. Its guests keep their
        // ids even after clearId runs on the facility.
        accommodationFacility.setAccommodationFacilityUnits(Lists.newArrayList(AccommodationFacilityUnitDataTest.newAccommodationFacilityUnitWithGuests1()));

        return accommodationFacility;
    }

    public static AccommodationFacility clearId(AccommodationFacility accommodationFacility) {
        accommodationFacility.setId(null);
        return accommodationFacility;
    }
}
