/*
 * Builds one customer fixture with id 2 and identifier 23, stamped with the current time.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Customer;

import java.util.Date;

public class CustomerDataTest {

    public static Customer newCustomerIstratech(){
        Customer customer = new Customer();

        customer.setId(2L);
        customer.setIdentifier("23");
        customer.setName("IstraTech");
        customer.setLastUpdate(new Date());

        return customer;
    }
}
