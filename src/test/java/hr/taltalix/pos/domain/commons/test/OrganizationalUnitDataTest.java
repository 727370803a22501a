/*
 * Builds two organizational unit fixtures, ids 1 and 2. Each holds one address, one agency and one
 * arrangement taken from the matching data classes. newOrganizationalUnits returns both in a new
 * list. The first unit pairs with the first fixture of each helper, the second unit with the
 * second, so their child ids never overlap.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Address;
import hr.taltalix.pos.domain.commons.Agency;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;

import java.util.Date;
import java.util.List;

public class OrganizationalUnitDataTest {
    /**
     * Each call builds new units and new children, so lists from separate calls share no objects.
     */
    public static List<OrganizationalUnit> newOrganizationalUnits(){
        return Lists.newArrayList(newOrganizationalUnit1(),newOrganizationalUnit2());
    }

    public static OrganizationalUnit newOrganizationalUnit1() {
        OrganizationalUnit organizationalUnit = new OrganizationalUnit();

        organizationalUnit.setId(1L);
        organizationalUnit.setIdentifier("100");
        organizationalUnit.setName("Hotel 1");

        // The wrapping lists are mutable, so a test can add or remove children after building.
        List<Address> addresses = Lists.newArrayList(AddressDataTest.newAddress1());
        List<Agency> agencies = Lists.newArrayList(AgencyDataTest.newAgency1());
        List<Arrangement> arrangements = Lists.newArrayList(ArrangementDataTest.newArrangement1());

        organizationalUnit.setAddresses(addresses);
        organizationalUnit.setAgencies(agencies);
        organizationalUnit.setArrangements(arrangements);
        // Last update is set after the children, so it is never earlier than their own timestamps.
        organizationalUnit.setLastUpdate(new Date());

        return organizationalUnit;
    }

    public static OrganizationalUnit newOrganizationalUnit2() {
        OrganizationalUnit organizationalUnit = new OrganizationalUnit();

        organizationalUnit.setId(2L);
        organizationalUnit.setIdentifier("110");
        organizationalUnit.setName("Bar 1");

        // Address id 3, agency id 4 and arrangement id 3 come from the second fixture of each
        // helper.
        List<Address> addresses = Lists.newArrayList(AddressDataTest.newAddress2());
        List<Agency> agencies = Lists.newArrayList(AgencyDataTest.newAgency2());
        List<Arrangement> arrangements = Lists.newArrayList(ArrangementDataTest.newArrangement2());

        organizationalUnit.setAddresses(addresses);
        organizationalUnit.setAgencies(agencies);
        organizationalUnit.setArrangements(arrangements);
        organizationalUnit.setLastUpdate(new Date());

        return organizationalUnit;
    }
}
