/*
 * Public mutable holder for two byte arrays plus a separately assigned name.
 */
package app.worker;

public final class BytePair {

  public byte[] first;
  public byte[] second;
  public String name;

  public BytePair(byte[] first, byte[] second) {
    this.first = first;
    this.second = second;
  }

  public BytePair() {}
}
