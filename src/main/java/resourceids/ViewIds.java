/*
 * Holds three fixed int constants under named fields.
 */
package resourceids;

public final class ViewIds
{
   public final static int idOne = 2130903081;
   public final static int idThree = 2130903224;
   public final static int idTwo = 2130903196;
}
