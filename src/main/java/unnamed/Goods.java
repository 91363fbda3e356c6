/*
 * Plain holder for one product's id, name, price and image URL, all kept as strings.
 */
package unnamed;

public class Goods {
    public String id;
    public String name;
    public String price;
    public String imageUrl;
}
