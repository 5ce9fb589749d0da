/*
 * A Person that also carries a company name; every other value goes unchanged to the Person
 * constructor.
 */
package gx.example;

import java.util.List;

public class Employee extends Person {

  private final String _company;

  public Employee(String name, int age, Role role, int[] scores, Address address, List<Person> children, String company) {
    super(name, age, role, scores, address, children);
    _company = company;
  }

  public String getCompany() {
    return _company;
  }
}
