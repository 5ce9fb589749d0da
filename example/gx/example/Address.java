/*
 * Immutable city and street pair, held by a Person as its address.
 */
package gx.example;

public class Address {

  private final String _city;
  private final String _street;

  public Address(String city, String street) {
    _city = city;
    _street = street;
  }

  public String getCity() {
    return _city;
  }

  public String getStreet() {
    return _street;
  }
}
