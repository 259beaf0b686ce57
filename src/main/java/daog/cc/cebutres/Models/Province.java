/*
 * Read-only province record with id, name and region code, exposed through getters with no setters
 * or constructor.
 */
package daog.cc.cebutres.Models;

public class Province {
    private String id;
    private String name;
    private String region_code;

    public String getRegionCode() {
        return region_code;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

}
