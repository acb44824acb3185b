/*
 * Pairs a list row's label with the action code GameMenu switches on; owner is accepted but not
 * stored.
 */
package unnamed;

public final class MenuItem
{
  public int action;
  public String label;

  public MenuItem(
      GameMenu   owner,
      int          id,
      String   label_
      )
  {
    action = id;
    label = label_;
  }//!ctor

} //!MenuItem
