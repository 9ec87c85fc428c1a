/*
 * One row of the brand table, as get_app_brand builds it.
 */
package talbevan.com.Object;

public class Brand {

    public int id;
    public String name;

    public Brand(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
