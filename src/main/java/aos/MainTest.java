/*
 * Prints a fixed greeting to standard output and does nothing else.
 */
package aos;

public class MainTest {

  public static void main(String[] args) {
    System.out.println("Hello World!");
  }

}
