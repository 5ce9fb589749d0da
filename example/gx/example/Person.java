/*
 * Plain immutable bean that the person model maps to XML: a name, an age, a role, scores, an
 * address and children, each read back through a getter.
 */
package gx.example;

import java.util.List;

public class Person {

  public enum Role {
    ENGINEER,
    MANAGER
  }

  private final String _name;
  private final int _age;
  private final Role _role;
  private final int[] _scores;
  private final Address _address;
  private final List<Person> _children;

  public Person(String name, int age, Role role, int[] scores, Address address, List<Person> children) {
    _name = name;
    _age = age;
    _role = role;
    _scores = scores;
    _address = address;
    _children = children;
  }

  public String getName() {
    return _name;
  }

  public int getAge() {
    return _age;
  }

  public Role getRole() {
    return _role;
  }

  /**
   * Returns the array itself, so a caller that changes it also changes this person's scores.
   */
  public int[] getScores() {
    return _scores;
  }

  public Address getAddress() {
    return _address;
  }

  public List<Person> getChildren() {
    return _children;
  }
}
