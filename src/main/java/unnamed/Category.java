/*
 * Plain holder for one mall category's id and display name.
 */
package unnamed;

public class Category {
    public String id;
    public String name;
}
