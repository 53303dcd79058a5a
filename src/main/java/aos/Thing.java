/*
 * Describes a named, cloneable object that carries string-to-string properties.
 */
package aos;

import java.util.Map;

public interface Thing {

  public String getName();

  public void setName(String name);

  public void setProperties(Map<String, String> properties);

  public Map<String, String> getProperties();

  public Object clone();
}
